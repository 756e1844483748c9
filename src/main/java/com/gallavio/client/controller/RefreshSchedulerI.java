package com.gallavio.client.controller;

import java.util.List;

/**
 * Schedules a refresh of the items shown by the refreshable plugins.
 */
public interface RefreshSchedulerI {

    /**
     * @param userInitiated true when the user asked for the refresh
     * @param fullRefresh   true to refresh every item, false for the changes only
     * @param pluginIds     ids of the plugins to refresh; empty for all of them
     */
    void schedule(boolean userInitiated, boolean fullRefresh, List<Integer> pluginIds);
}
