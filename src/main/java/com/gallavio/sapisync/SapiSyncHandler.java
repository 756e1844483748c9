package com.gallavio.sapisync;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.sapisync.sapi.SapiHandler;
import com.gallavio.util.Log;
import com.google.gson.JsonObject;

/**
 * The SAPI login of the app: opens the session and fetches the server's system information into
 * the configuration.
 */
public class SapiSyncHandler {

    private static final String TAG_LOG = SapiSyncHandler.class.getSimpleName();

    private final Configuration configuration;
    private final SapiHandler sapiHandler;

    public SapiSyncHandler(Configuration configuration) {
        this.configuration = configuration;
        this.sapiHandler = new SapiHandler(configuration);
    }

    /**
     * Logs in with the configured credentials. A refused login throws SapiException with code
     * HTTP-401 (invalid credentials), HTTP-402 (payment required) or HTTP-403 (user disabled).
     */
    public void login() throws SapiException {
        sapiHandler.login();
        updateSystemInformation();
    }

    /**
     * Fetches the system information (SAPI version, features, trash expiry...) and stores it in
     * the configuration, where getSystemInformationModel() reads it.
     */
    public void updateSystemInformation() throws SapiException {
        JsonObject systemInformation = sapiHandler.queryWithoutAuthentication("GET",
                "system/information", null, null);
        Log.debug(TAG_LOG, "System information received");
        configuration.setSystemInformation(systemInformation.toString());
        configuration.save();
    }
}
