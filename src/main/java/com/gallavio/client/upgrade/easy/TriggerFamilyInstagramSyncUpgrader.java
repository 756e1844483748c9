package com.gallavio.client.upgrade.easy;

/**
 * Upgrader forcing a sync of the Instagram items shared with the family.
 */
public class TriggerFamilyInstagramSyncUpgrader implements EasyUpgrader {

    @Override
    public boolean upgrade() {
        // This program holds no family hub nor Instagram import, so there is no sync to force.
        return true;
    }
}
