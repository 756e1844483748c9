package com.gallavio.client.controller;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.configuration.SystemInformationModel;
import com.gallavio.util.Version;

import java.util.List;

/**
 * What the server can do, as told by the last system information stored in the configuration.
 */
public class ServerCaps {

    /**
     * Optional server features. The server lists a feature under "features" by its name.
     */
    public enum Feature {
        FOLDERS_SHARE,
        EMAIL_REQUEST_BEFORE_TERMS_AND_CONDITIONS
    }

    private final SystemInformationModel systemInformationModel;

    private ServerCaps(SystemInformationModel systemInformationModel) {
        this.systemInformationModel = systemInformationModel;
    }

    public static ServerCaps from(Configuration configuration) {
        return new ServerCaps(configuration.getSystemInformationModel());
    }

    public boolean isSupported(Feature feature) {
        List<String> features = systemInformationModel.getFeatures();
        return features.contains(feature.name());
    }

    /**
     * @return the SAPI version; 0 when the server did not tell it
     */
    public Version getSapiVersion() {
        return Version.fromString(systemInformationModel.getSapiVersion());
    }
}
