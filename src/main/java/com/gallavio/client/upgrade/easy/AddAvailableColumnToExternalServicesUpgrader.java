package com.gallavio.client.upgrade.easy;

import com.gallavio.client.controller.Controller;

/**
 * Upgrader for adding the available column in the external services.
 */

public class AddAvailableColumnToExternalServicesUpgrader implements EasyUpgrader {

    @Override
    public boolean upgrade() {
        // EasyUpgradersController stores the returned boolean as this feature's completed flag.
        return Controller.getInstance().getExternalServices().addAvailableColumn();
    }
}
