package com.gallavio.util;

/**
 * A dotted version such as "24.0.0.12", compared part by part; missing parts count as 0, and a
 * part without leading digits (e.g. "SAPI_VERSION_UNKNOWN") counts as 0.
 */
public class Version implements Comparable<Version> {

    private final long[] parts;

    private Version(long[] parts) {
        this.parts = parts;
    }

    public static Version fromString(String version) {
        String[] tokens = version == null ? new String[0] : version.trim().split("\\.");
        long[] parts = new long[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            String digits = tokens[i].replaceFirst("^(\\d*).*$", "$1");
            parts[i] = digits.isEmpty() ? 0 : Long.parseLong(digits);
        }
        return new Version(parts);
    }

    private long part(int i) {
        return i < parts.length ? parts[i] : 0;
    }

    @Override
    public int compareTo(Version other) {
        for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
            int c = Long.compare(part(i), other.part(i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
