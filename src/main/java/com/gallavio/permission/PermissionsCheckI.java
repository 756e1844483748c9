package com.gallavio.permission;

/**
 * Tells whether the runtime permissions a feature needs have been granted.
 */
public interface PermissionsCheckI {

    /**
     * @return true when the app may read the contacts (and so the accounts on the device)
     */
    boolean isContactsPermissionGranted();
}
