package com.gallavio.client.upgrade.easy;

/**
 * Upgrader forcing a full sync of the items imported from Instagram.
 */
public class TriggerInstagramFullSyncUpgrader implements EasyUpgrader {

    @Override
    public boolean upgrade() {
        // This program holds no Instagram import, so there is no sync to force.
        return true;
    }
}
