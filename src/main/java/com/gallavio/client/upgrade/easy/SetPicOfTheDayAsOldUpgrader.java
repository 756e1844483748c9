package com.gallavio.client.upgrade.easy;

/**
 * Upgrader marking the picture of the day already shown as old.
 */
public class SetPicOfTheDayAsOldUpgrader implements EasyUpgrader {

    @Override
    public boolean upgrade() {
        // This program keeps no picture of the day, so there is nothing to mark.
        return true;
    }
}
