package com.gallavio.http;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * The HTTP connection settings of the app; its connections all keep their cookies in one store.
 * With skip SSL set, HTTPS certificates and host names are not checked.
 */
public class HttpConnectionAdapter {

    private static final CookieManager COOKIES = new CookieManager();

    static {
        CookieHandler.setDefault(COOKIES);
    }

    private boolean skipSSL;

    public void setSkipSSL(boolean skipSSL) {
        this.skipSSL = skipSSL;
    }

    /**
     * No custom certificate ships with the app, so the system's trusted certificates apply either
     * way.
     */
    public void setUseCustomSSLCertificate(boolean useCustomSSLCertificate) {
    }

    /**
     * Forgets every cookie the app's connections got.
     */
    public void resetCookies() {
        COOKIES.getCookieStore().removeAll();
    }

    /**
     * Applies the SSL flags to the OkHttp client builder the app's connections are made with.
     */
    public OkHttpClient.Builder configure(OkHttpClient.Builder builder) throws GeneralSecurityException {
        if (skipSSL) {
            X509TrustManager trustAll = new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String authType) { }
                public void checkServerTrusted(X509Certificate[] chain, String authType) { }
                public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
            };
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] {trustAll}, new SecureRandom());
            builder.sslSocketFactory(context.getSocketFactory(), trustAll).hostnameVerifier((host, session) -> true);
        }
        return builder;
    }
}
