package com.gallavio.util;

public class StringUtil {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotNullNorEmpty(String s) {
        return !isNullOrEmpty(s);
    }

    /**
     * Replaces every occurrence of the literal text from (no pattern) with to; a null s gives null.
     */
    public static String replaceAll(String s, String from, String to) {
        return s == null ? null : s.replace(from, to);
    }
}
