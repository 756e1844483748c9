package com.gallavio.dal;

import com.gallavio.platform.PlatformFactory;
import com.gallavio.storage.Table;
import com.gallavio.util.Log;

import java.io.IOException;

/**
 * The feature hints the user discarded for the day, one row per feature name with the day it was
 * discarded on.
 */
public class DiscardedTodayFeatureRepository {

    private static final String TAG_LOG = "DiscardedTodayFeatureRepository";

    private static DiscardedTodayFeatureRepository instance;

    private final Table table = PlatformFactory.createTable("discarded_today_features",
            new String[] {"feature", "discarded_on"}, new int[] {0, 1}, 0, false);

    public static synchronized DiscardedTodayFeatureRepository getInstance() {
        if (instance == null) {
            instance = new DiscardedTodayFeatureRepository();
        }
        return instance;
    }

    /**
     * Forgets every hint discarded for the day, so each one can be shown again.
     */
    public void clear() {
        try {
            table.open();
            table.reset();
        } catch (IOException e) {
            Log.error(TAG_LOG, "Cannot clear the features discarded today", e);
        } finally {
            table.close();
        }
    }
}
