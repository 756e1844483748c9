package com.gallavio.analytics.util;

import android.app.Activity;

import com.gallavio.analytics.constants.ActivityName;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Tells under which name an activity is reported when it resumes: ignored activities are never
 * reported, translated ones are reported under their ActivityName.
 */
public class ActivityResolver {

    private final Set<Class<? extends Activity>> ignored = new HashSet<>();
    private final Map<Class<? extends Activity>, ActivityName> translations = new HashMap<>();

    public void ignore(Class<? extends Activity> activityClass) {
        ignored.add(activityClass);
    }

    public void translate(Class<? extends Activity> activityClass, ActivityName name) {
        translations.put(activityClass, name);
    }

    /**
     * @return the name to report for the given activity, or null when it is ignored or has no
     * translation
     */
    public ActivityName resolve(Class<? extends Activity> activityClass) {
        if (ignored.contains(activityClass)) {
            return null;
        }
        return translations.get(activityClass);
    }
}
