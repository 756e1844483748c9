package com.gallavio.dal;

import com.gallavio.platform.PlatformFactory;

/**
 * The feature hints the user discarded for the day, one row per feature name with the day it was
 * discarded on.
 */
public class DiscardedTodayFeatureRepository extends DiscardedFeatureRepository {

    private static DiscardedTodayFeatureRepository instance;

    private DiscardedTodayFeatureRepository() {
        super(PlatformFactory.createTable("discarded_today_features",
                new String[] {"feature", "discarded_on"}, new int[] {0, 1}, 0, false));
    }

    public static synchronized DiscardedTodayFeatureRepository getInstance() {
        if (instance == null) {
            instance = new DiscardedTodayFeatureRepository();
        }
        return instance;
    }
}
