package com.gallavio.sapisync;

/**
 * A failed SAPI request of the sync layer. The code is HTTP-<status> for the statuses 401, 402 and
 * 403, else the SAPI error code of the answer (e.g. SUB-1002), else HTTP-<status> for a failed
 * answer without one, or NETWORK_ERROR when no answer arrived.
 */
public class SapiException extends RuntimeException {

    public static final String NETWORK_ERROR = "NET-0001";

    private final String code;

    public SapiException(String code, String message) {
        this(code, message, null);
    }

    public SapiException(String code, String message, Throwable cause) {
        super(code + ": " + message, cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
