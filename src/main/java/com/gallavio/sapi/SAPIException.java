package com.gallavio.sapi;

import com.gallavio.sapi.models.ErrorWrapper;

/**
 * An error answered by SAPI in its envelope: a code such as FOL-1015, a message and optional data.
 */
public class SAPIException extends RuntimeException {

    private final String code;
    private final String data;

    public SAPIException(ErrorWrapper error) {
        this(error != null ? error.getCode() : null,
                error != null ? error.getMessage() : null,
                error != null ? error.getData() : null);
    }

    public SAPIException(String code, String message, String data) {
        super(code + ": " + message);
        this.code = code;
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
