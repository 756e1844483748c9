package com.gallavio.client.services;

/**
 * Checks on external services.
 */
public class ServicesUtils {

    /**
     * @return true when the service is not available and the user imports nothing from it, so
     *         there is nothing the user can do with it
     */
    public static boolean getServiceNotAvailableAndImportDisabled(Service service) {
        return !service.isAvailable() && service.getImportedSources().isEmpty();
    }
}
