package com.gallavio.client.upgrade.easy;

/**
 * One upgrade step for a feature, run once by EasyUpgradersController.
 */
public interface EasyUpgrader {

    /**
     * @return true when the feature is up to date, so the upgrade is not run again
     */
    boolean upgrade();
}
