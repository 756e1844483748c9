package com.gallavio.client.upgrade.easy;

/**
 * Upgrader adding the collaborative column to the labels table.
 */
public class AddCollaborativeColumnUpgrader implements EasyUpgrader {

    @Override
    public boolean upgrade() {
        // This program keeps no labels table, so there is no column to add.
        return true;
    }
}
