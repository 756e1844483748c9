package com.gallavio.client.services;

/**
 * Told each time ExternalServices writes a service to its table.
 */
public interface SaveExternalServiceListener {

    /**
     * @param newService the service as saved
     * @param oldService the service as it was before, or null when it was not in the table
     */
    void serviceSaved(Service newService, Service oldService);
}
