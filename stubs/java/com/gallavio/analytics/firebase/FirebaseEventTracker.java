// Stand-in for the Firebase Analytics SDK, which this build does not include.
package com.gallavio.analytics.firebase;

import android.app.Activity;
import android.content.Context;

import com.gallavio.analytics.monitor.EventTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Firebase Analytics SDK, which this build does not include: it sends nothing
 * anywhere and only keeps, in memory, the events and screens it was given.
 */
public class FirebaseEventTracker implements EventTracker {

    private final List<Map<String, String>> events = new ArrayList<>();
    private final List<String> screens = new ArrayList<>();

    public FirebaseEventTracker(Context appContext) {
    }

    /**
     * Key under which an event's tag is kept in the maps returned by getEvents.
     */
    public static final String EVENT_TAG = "event";

    @Override
    public synchronized void trackEvent(String tag, Map<String, String> extras) {
        Map<String, String> event = new HashMap<>(extras);
        event.put(EVENT_TAG, tag);
        events.add(event);
    }

    @Override
    public synchronized void trackScreen(Activity activity, String screenName) {
        screens.add(screenName);
    }

    /**
     * @return the events received so far, each as its extras plus EVENT_TAG
     */
    public synchronized List<Map<String, String>> getEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }

    /**
     * @return the screen names received so far
     */
    public synchronized List<String> getScreens() {
        return Collections.unmodifiableList(new ArrayList<>(screens));
    }
}
