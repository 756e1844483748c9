package com.gallavio.client.upgrade.easy;

/**
 * Upgrader adding the client properties column to the family items table.
 */
public class AddClientPropertiesColumnToFamilyUpgrader implements EasyUpgrader {

    @Override
    public boolean upgrade() {
        // This program keeps no family items table, so there is no column to add.
        return true;
    }
}
