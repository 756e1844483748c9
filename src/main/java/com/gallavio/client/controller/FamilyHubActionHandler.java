package com.gallavio.client.controller;

import com.gallavio.util.Log;

/**
 * Keeps the family hub state in line with the server.
 */
public class FamilyHubActionHandler {

    private static final String TAG_LOG = "FamilyHubActionHandler";

    public FamilyHubActionHandler(Controller controller) {
    }

    /**
     * This program holds no family hub, so there are no members to update: the call only logs.
     */
    public void updateFamilyMembersAndEnabledStatus() {
        if (Log.isLoggable(Log.DEBUG)) {
            Log.debug(TAG_LOG, "No family hub in this program: nothing to update");
        }
    }
}
