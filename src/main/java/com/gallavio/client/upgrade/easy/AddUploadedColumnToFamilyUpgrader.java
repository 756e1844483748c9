package com.gallavio.client.upgrade.easy;

/**
 * Upgrader adding the uploaded column to the family items table.
 */
public class AddUploadedColumnToFamilyUpgrader implements EasyUpgrader {

    @Override
    public boolean upgrade() {
        // This program keeps no family items table, so there is no column to add.
        return true;
    }
}
