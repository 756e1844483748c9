// Stand-in for com.evernote:android-job (class
// com.evernote.android.job.util.support.PersistableBundleCompat), which no registry here serves.
package com.evernote.android.job.util.support;

import java.util.HashMap;
import java.util.Map;

/**
 * Key/value extras of a job request.
 */
public final class PersistableBundleCompat {

    private final Map<String, Object> values;

    public PersistableBundleCompat() {
        values = new HashMap<>();
    }

    public PersistableBundleCompat(PersistableBundleCompat other) {
        values = new HashMap<>(other.values);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public int getInt(String key, int defaultValue) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }
}
