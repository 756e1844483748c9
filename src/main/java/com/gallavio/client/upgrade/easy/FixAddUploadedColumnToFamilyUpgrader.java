package com.gallavio.client.upgrade.easy;

/**
 * Upgrader adding again the uploaded column where the first upgrade missed it.
 */
public class FixAddUploadedColumnToFamilyUpgrader implements EasyUpgrader {

    @Override
    public boolean upgrade() {
        // This program keeps no family items table, so there is no column to add.
        return true;
    }
}
