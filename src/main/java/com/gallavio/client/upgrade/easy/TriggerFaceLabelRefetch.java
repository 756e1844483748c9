package com.gallavio.client.upgrade.easy;

/**
 * Upgrader fetching again the face labels, to get their origin.
 */
public class TriggerFaceLabelRefetch implements EasyUpgrader {

    @Override
    public boolean upgrade() {
        // This program keeps no face labels, so there is nothing to fetch again.
        return true;
    }
}
