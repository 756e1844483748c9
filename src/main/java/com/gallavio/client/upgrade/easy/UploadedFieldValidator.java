package com.gallavio.client.upgrade.easy;

/**
 * Upgrader checking the uploaded field of the family items.
 */
public class UploadedFieldValidator implements EasyUpgrader {

    @Override
    public boolean upgrade() {
        // This program keeps no family items, so there is no field to check.
        return true;
    }
}
