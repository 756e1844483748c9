package com.gallavio.analytics.monitor;

import com.gallavio.analytics.constants.ExtraKey;
import com.gallavio.analytics.constants.ExtraValue;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Extras sent along with an event. A key put twice keeps the last value.
 */
public class AnalyticsExtras {

    private final Map<String, String> values = new LinkedHashMap<>();

    public void put(ExtraKey key, ExtraValue value) {
        values.put(key.name(), value.name());
    }

    public void put(ExtraKey key, String value) {
        values.put(key.name(), value);
    }

    /**
     * @return the extras as reported, key name to value, in insertion order
     */
    public Map<String, String> asMap() {
        return Collections.unmodifiableMap(values);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
