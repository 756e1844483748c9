package com.gallavio.client.controller;

import com.gallavio.util.Log;

/**
 * Tells whether a background refresh of the items is running and stops it. The screens of this
 * program read the server directly and start no background refresh, so none is ever running.
 */
public class RefreshTrigger {

    private static final String TAG_LOG = "RefreshTrigger";

    public boolean isRefreshInProgress() {
        return false;
    }

    public void cancelRefresh() {
        Log.debug(TAG_LOG, "No refresh running: nothing to cancel");
    }
}
