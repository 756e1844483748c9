package com.gallavio.security;

import java.io.UnsupportedEncodingException;

/**
 * Standard Base64 (RFC 4648, with padding).
 */
public class Base64 {

    public static byte[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }

    /**
     * Decodes the Base64 text and reads the bytes in the given charset; bad input throws
     * IllegalArgumentException.
     */
    public static String decode(String data, String charset) throws UnsupportedEncodingException {
        return new String(java.util.Base64.getDecoder().decode(data.trim()), charset);
    }
}
