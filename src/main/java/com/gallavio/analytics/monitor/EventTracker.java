package com.gallavio.analytics.monitor;

import android.app.Activity;

import java.util.Map;

/**
 * What the Monitor hands events to: one tracker per enabled AnalyticsProvider.
 */
public interface EventTracker {

    /**
     * @param tag    the reported tag of the event (the text of its string resource)
     * @param extras the extras of the event, key name to value (empty when none)
     */
    void trackEvent(String tag, Map<String, String> extras);

    /**
     * @param activity   the resumed activity
     * @param screenName the name the activity is reported under
     */
    void trackScreen(Activity activity, String screenName);
}
