/*
 * Answers whether the app holds the READ_CONTACTS runtime permission, asking the platform on each
 * call through ContextCompat instead of caching the answer.
 */
package com.gallavio.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * PermissionsCheckI over the permissions granted to this app.
 */
public class AndroidPermissionsCheck implements PermissionsCheckI {

    private final Context context;

    public AndroidPermissionsCheck(Context context) {
        // Keeps only the application context, so an activity passed in is not held.
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean isContactsPermissionGranted() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }
}
