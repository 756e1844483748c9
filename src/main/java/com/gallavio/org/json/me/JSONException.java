/*
 * A checked exception that copies its cause's message and keeps the cause.
 */
package com.gallavio.org.json.me;

public class JSONException extends Exception {
    public JSONException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
