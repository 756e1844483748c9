package com.gallavio.client.controller;

import com.gallavio.client.account.SubscriptionHandler;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.configuration.SystemInformationModel;
import com.gallavio.sapisync.SapiSyncHandler;
import com.gallavio.util.Log;

/**
 * Reads the system information (SAPI version, features, limits) from the server into the
 * configuration, where ServerCaps reads it.
 */
public class ServerCapsHandler {

    private static final String TAG_LOG = "ServerCapsHandler";

    private final Configuration configuration;

    /**
     * @param subscriptionHandler the subscription of the user; the capabilities read here do not
     *                            depend on it
     */
    public ServerCapsHandler(Configuration configuration, SubscriptionHandler subscriptionHandler) {
        this.configuration = configuration;
    }

    /**
     * A failure is logged and leaves the stored capabilities as they were.
     *
     * @param async         true to read on a background thread, false to read on this one
     * @param onlyIfUnknown true to skip the read when capabilities are already stored
     */
    public void startServerCapsCheck(boolean async, boolean onlyIfUnknown) {
        if (onlyIfUnknown && !SystemInformationModel.SAPI_VERSION_UNKNOWN.equals(
                configuration.getSystemInformationModel().getSapiVersion())) {
            return;
        }
        if (async) {
            new Thread(this::checkServerCaps).start();
        } else {
            checkServerCaps();
        }
    }

    private void checkServerCaps() {
        try {
            new SapiSyncHandler(configuration).updateSystemInformation();
        } catch (RuntimeException e) {
            Log.error(TAG_LOG, "Cannot read the server capabilities", e);
        }
    }
}
