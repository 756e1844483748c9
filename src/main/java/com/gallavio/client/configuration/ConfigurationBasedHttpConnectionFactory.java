/*
 * Builds HTTP connection adapters for three uses: SAPI calls, SyncML and plain requests. Each
 * factory method gets a fresh adapter from PlatformFactory, passes it through configureConnection
 * to set its SSL flags from the Customization, and returns it. All three kinds therefore leave
 * here with the same two SSL settings.
 */
package com.gallavio.client.configuration;

import com.gallavio.client.customization.Customization;
import com.gallavio.http.HttpConnectionAdapter;
import com.gallavio.http.HttpConnectionFactory;
import com.gallavio.platform.PlatformFactory;

/**
 * A connection factory that takes into account configuration parameters when creating the http connection
 */
public class ConfigurationBasedHttpConnectionFactory implements HttpConnectionFactory {
    private final Configuration configuration;
    private final Customization customization;

    public ConfigurationBasedHttpConnectionFactory(Configuration configuration, Customization customization) {
        this.configuration = configuration;
        this.customization = customization;
    }

    @Override
    public HttpConnectionAdapter createHttpConnectionForSapi() {
        HttpConnectionAdapter connection = PlatformFactory.createHttpConnectionAdapterForSapi();
        configureConnection(connection);
        return connection;
    }

    @Override
    public HttpConnectionAdapter createHttpConnectionForSyncML() {
        HttpConnectionAdapter connection = PlatformFactory.createHttpConnectionAdapterForSyncML();
        configureConnection(connection);
        return connection;
    }

    @Override
    public HttpConnectionAdapter createNormalHttpConnection() {
        HttpConnectionAdapter connection = PlatformFactory.createNormalHttpConnectionAdapter();
        configureConnection(connection);
        return connection;
    }

    /**
     * Both flags are read from the customization on every call. A change to the customization
     * applies to connections created afterwards, but not to adapters already handed out.
     */
    private void configureConnection(HttpConnectionAdapter connection) {
        connection.setSkipSSL(customization.isSslCertificateSkipped());
        connection.setUseCustomSSLCertificate(customization.isSslCertificateCustomized());
    }
}
