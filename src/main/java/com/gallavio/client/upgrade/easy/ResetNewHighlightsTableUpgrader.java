package com.gallavio.client.upgrade.easy;

/**
 * Upgrader emptying the table of the new highlights.
 */
public class ResetNewHighlightsTableUpgrader implements EasyUpgrader {

    @Override
    public boolean upgrade() {
        // This program keeps no highlights table, so there is nothing to empty.
        return true;
    }
}
