package com.gallavio.client.upgrade.easy;

/**
 * Upgrader fetching again from the server the collaborative state of the labels.
 */
public class TriggerCollaborativeLabelFromServerUpgrader implements EasyUpgrader {

    @Override
    public boolean upgrade() {
        // This program keeps no labels, so there is nothing to fetch again.
        return true;
    }
}
