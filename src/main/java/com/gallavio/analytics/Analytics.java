package com.gallavio.analytics;

import android.content.Context;

import com.gallavio.analytics.monitor.EventTracker;
import com.gallavio.analytics.monitor.Monitor;
import com.gallavio.analytics.util.ActivityResolver;
import com.gallavio.preferences.UserPreferences;
import com.gallavio.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Entry point of the analytics library. Until init runs, monitor only logs events.
 */
public class Analytics {

    private static final String TAG_LOG = "Analytics";

    public static Monitor monitor = new Monitor(null, Collections.<EventTracker>emptyList());
    public static ActivityResolver activityResolver = new ActivityResolver();

    public static Monitor getMonitor() {
        return monitor;
    }

    /**
     * Replaces the monitor with one sending to the given providers, and starts a new, empty
     * activity resolver.
     *
     * @param saverStatus the default analytics saver status of this build
     */
    public static void init(Context appContext, List<AnalyticsProvider> providers,
                            UserPreferences userPreferences, int saverStatus) {
        List<EventTracker> trackers = new ArrayList<>();
        for (AnalyticsProvider provider : providers) {
            trackers.add(provider.createTracker(appContext));
        }
        Log.info(TAG_LOG, () -> "Init with providers " + providers + ", saver status " + saverStatus);
        monitor = new Monitor(appContext, trackers);
        activityResolver = new ActivityResolver();
    }
}
