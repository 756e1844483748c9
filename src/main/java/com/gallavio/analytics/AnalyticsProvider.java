/*
 * Lists the analytics services events can go to. Each constant builds the tracker that the Monitor
 * hands that service's events to.
 */
package com.gallavio.analytics;

import android.content.Context;

import com.gallavio.analytics.firebase.FirebaseEventTracker;
import com.gallavio.analytics.monitor.EventTracker;

/**
 * The analytics services events can be sent to.
 */
public enum AnalyticsProvider {

    Firebase {
        @Override
        EventTracker createTracker(Context appContext) {
            return new FirebaseEventTracker(appContext);
        }
    };

    abstract EventTracker createTracker(Context appContext);
}
