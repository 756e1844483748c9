/*
 * Reports from ConnectivityManager's active network whether the device is connected and whether
 * that connection is mobile data while roaming.
 */
package com.gallavio.platform;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's current data connection.
 */
public class NetworkStatus {

    private final ConnectivityManager connectivityManager;

    public NetworkStatus(Context context) {
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isConnected() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, read as not connected.
        return info != null && info.isConnected();
    }

    /**
     * True when the active connection is mobile data while roaming.
     */
    public boolean isDataConnectionOverNetworkRoaming() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // Roaming counts only on a connected mobile network, so Wi-Fi is never reported as
        // roaming.
        return info != null && info.isConnected()
                && info.getType() == ConnectivityManager.TYPE_MOBILE && info.isRoaming();
    }
}
