package com.gallavio.analytics.monitor;

import android.app.Activity;
import android.content.Context;

import com.gallavio.analytics.constants.ActivityName;
import com.gallavio.analytics.constants.Event;
import com.gallavio.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Sends events and resumed screens to the trackers of the enabled analytics providers, and logs
 * each of them. With no trackers (monitoring off) events are only logged.
 */
public class Monitor {

    private static final String TAG_LOG = "Monitor";

    private final Context context;
    private final List<EventTracker> trackers;

    /**
     * @param context  used to read the tag of each event; when null the entry name is the tag
     * @param trackers the trackers every event is handed to
     */
    public Monitor(Context context, List<EventTracker> trackers) {
        this.context = context;
        this.trackers = new ArrayList<>(trackers);
    }

    public void sendEvent(Event event) {
        sendEvent(event, null);
    }

    public void sendEvent(Event event, AnalyticsExtras extras) {
        String tag = getTag(event);
        Map<String, String> values = extras == null
                ? Collections.<String, String>emptyMap() : extras.asMap();
        Log.info(TAG_LOG, () -> "Event " + tag + " " + values);
        for (EventTracker tracker : trackers) {
            try {
                tracker.trackEvent(tag, values);
            } catch (RuntimeException e) {
                // One failing provider must not stop the others nor the caller's flow
                Log.error(TAG_LOG, "Cannot track event " + tag, e);
            }
        }
    }

    /**
     * @param extra not reported; callers pass null
     */
    public void onActivityResumed(Activity activity, ActivityName name, Object extra) {
        Log.info(TAG_LOG, () -> "Screen " + name);
        for (EventTracker tracker : trackers) {
            try {
                tracker.trackScreen(activity, name.name());
            } catch (RuntimeException e) {
                Log.error(TAG_LOG, "Cannot track screen " + name, e);
            }
        }
    }

    private String getTag(Event event) {
        if (context == null) {
            return event.name();
        }
        return context.getString(event.getResId());
    }
}
