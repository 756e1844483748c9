package com.gallavio.client.upgrade.easy;

/**
 * Upgrader adding the cover boundary column to the labels table and fetching the face labels again.
 */
public class AddLabelCoverBoundaryColumnAndForceFaceRefetchUpgrader implements EasyUpgrader {

    @Override
    public boolean upgrade() {
        // This program keeps no labels table nor face labels, so there is nothing to change.
        return true;
    }
}
