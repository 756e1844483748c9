package com.gallavio.http;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Opens HTTP connections; they all keep their cookies in one store. With skip SSL set, HTTPS
 * certificates and host names are not checked.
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

    public HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (skipSSL && connection instanceof HttpsURLConnection) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[] {new X509TrustManager() {
                    public void checkClientTrusted(X509Certificate[] chain, String authType) { }
                    public void checkServerTrusted(X509Certificate[] chain, String authType) { }
                    public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
                }}, new SecureRandom());
                ((HttpsURLConnection) connection).setSSLSocketFactory(context.getSocketFactory());
                ((HttpsURLConnection) connection).setHostnameVerifier((host, session) -> true);
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        return connection;
    }
}
