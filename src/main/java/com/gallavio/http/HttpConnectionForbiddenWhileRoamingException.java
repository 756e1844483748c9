package com.gallavio.http;

import java.io.IOException;

/**
 * A connection refused because the device is roaming and the settings forbid it.
 */
public class HttpConnectionForbiddenWhileRoamingException extends IOException {
    public HttpConnectionForbiddenWhileRoamingException() {
        super("Connections are forbidden while roaming");
    }
}
