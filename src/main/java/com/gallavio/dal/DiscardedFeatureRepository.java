package com.gallavio.dal;

import com.gallavio.platform.PlatformFactory;
import com.gallavio.storage.Table;
import com.gallavio.util.Log;

import java.io.IOException;

/**
 * The feature hints the user discarded for good, one row per feature name.
 */
public class DiscardedFeatureRepository {

    private static DiscardedFeatureRepository instance;

    private final Table table;

    protected DiscardedFeatureRepository(Table table) {
        this.table = table;
    }

    public static synchronized DiscardedFeatureRepository getInstance() {
        if (instance == null) {
            instance = new DiscardedFeatureRepository(PlatformFactory.createTable("discarded_features",
                    new String[] {"feature"}, new int[] {0}, 0, false));
        }
        return instance;
    }

    /**
     * Forgets every discarded hint, so each one can be shown again.
     */
    public void clear() {
        try {
            table.open();
            table.reset();
        } catch (IOException e) {
            Log.error(getClass().getSimpleName(), "Cannot clear the discarded features", e);
        } finally {
            table.close();
        }
    }
}
