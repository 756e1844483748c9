/*
 * Turns a byte count into a short size text.
 */
package com.gallavio.util;

import java.util.Locale;

public class MetadataItemUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * 1024-based, one decimal from KB up: 512 gives "512 B", 1536 gives "1.5 KB".
     */
    public static String getFileSizeAsHuman(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        double size = bytes;
        int unit = 0;
        // Stops at TB, so 2^50 bytes gives "1024.0 TB"; negative input takes the early branch, so
        // -5 gives "-5 B".
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", size, UNITS[unit]);
    }
}
