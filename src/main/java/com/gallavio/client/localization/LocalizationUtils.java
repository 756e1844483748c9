package com.gallavio.client.localization;

import com.gallavio.sapisync.SapiException;

import java.io.IOException;

/**
 * Turns failures into texts for the user.
 */
public class LocalizationUtils {

    /**
     * Connection failures, also when wrapped, give the network error; anything else the generic
     * error.
     */
    public static String getMessageFromException(Exception e, Localization localization) {
        for (Throwable cause = e; cause != null; cause = cause.getCause()) {
            if (cause instanceof IOException
                    || (cause instanceof SapiException
                        && SapiException.NETWORK_ERROR.equals(((SapiException) cause).getCode()))) {
                return localization.getLanguage("login_signin_network_error");
            }
        }
        return localization.getLanguage("common_generic_error");
    }
}
