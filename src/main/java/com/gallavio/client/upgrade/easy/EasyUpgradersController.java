/*
 * Runs one-off upgrade steps, each guarded by a persisted per-feature completion flag. A static
 * map binds every FeatureUpgrade constant to its EasyUpgrader and is built when the class loads.
 * upgradeAll walks the enum in declaration order and lets handleUpgrade skip features already
 * marked complete in Configuration. An upgrader that reports failure leaves its feature
 * incomplete, so it runs again on the next upgradeAll call.
 */
package com.gallavio.client.upgrade.easy;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.util.Log;

import java.util.HashMap;
import java.util.Map;

public class EasyUpgradersController {

    private static final String TAG_LOG = "EasyUpgradersController";

    /**
     * Declaration order here is the execution order in upgradeAll, not the insertion order of the
     * map; for example FIX_FAMILY_UPLOADED_COLUMN runs right after FAMILY_UPLOADED_COLUMN and
     * before UPLOADED_FIELD_VALIDATION.
     */
    public enum FeatureUpgrade {
        INSTAGRAM,
        INSTAGRAM_FOR_FAMILY,
        COLLABORATIVE_COLUMN_LABEL,
        COLLABORATIVE_LABEL_UPDATE_FROM_SERVER,
        ORIGIN_FACE,
        LABEL_COVER_BOUNDARY,
        FAMILY_UPLOADED_COLUMN,
        FIX_FAMILY_UPLOADED_COLUMN,
        UPLOADED_FIELD_VALIDATION,
        FAMILY_CLIENT_PROPERTIES_COLUMN,
        RESET_NEW_HIGHLIGHT_TABLE,
        SET_PIC_OF_THE_DAY_AS_OLD,
        EXTERNAL_SERVICES_AVAILABLE_COLUMN;

        /**
         * A constant added without a map entry gets null here, and handleUpgrade would then throw
         * when it calls upgrade() on it.
         */
        public EasyUpgrader getUpgrader() {
            return getFeatureUpgradeMap().get(this);
        }
    }

    private static Map<FeatureUpgrade, EasyUpgrader> featureUpgradeMap;

    static {
        // The map must exist before initFeatureUpgradeMap runs, because that method starts by
        // clearing it.
        featureUpgradeMap = new HashMap<>();
        initFeatureUpgradeMap();
    }

    protected static void initFeatureUpgradeMap() {
        // Clearing first means a repeat call rebuilds the default bindings instead of layering
        // onto whatever the map held.
        featureUpgradeMap.clear();

        featureUpgradeMap.put(FeatureUpgrade.INSTAGRAM,                         new TriggerInstagramFullSyncUpgrader());
        featureUpgradeMap.put(FeatureUpgrade.INSTAGRAM_FOR_FAMILY,              new TriggerFamilyInstagramSyncUpgrader());
        featureUpgradeMap.put(FeatureUpgrade.COLLABORATIVE_COLUMN_LABEL,        new AddCollaborativeColumnUpgrader());
        featureUpgradeMap.put(FeatureUpgrade.COLLABORATIVE_LABEL_UPDATE_FROM_SERVER, new TriggerCollaborativeLabelFromServerUpgrader());
        featureUpgradeMap.put(FeatureUpgrade.ORIGIN_FACE,                       new TriggerFaceLabelRefetch());
        featureUpgradeMap.put(FeatureUpgrade.LABEL_COVER_BOUNDARY,              new AddLabelCoverBoundaryColumnAndForceFaceRefetchUpgrader());
        featureUpgradeMap.put(FeatureUpgrade.FAMILY_UPLOADED_COLUMN,            new AddUploadedColumnToFamilyUpgrader());
        featureUpgradeMap.put(FeatureUpgrade.UPLOADED_FIELD_VALIDATION,         new UploadedFieldValidator());
        featureUpgradeMap.put(FeatureUpgrade.FAMILY_CLIENT_PROPERTIES_COLUMN,   new AddClientPropertiesColumnToFamilyUpgrader());
        featureUpgradeMap.put(FeatureUpgrade.FIX_FAMILY_UPLOADED_COLUMN,        new FixAddUploadedColumnToFamilyUpgrader());
        featureUpgradeMap.put(FeatureUpgrade.RESET_NEW_HIGHLIGHT_TABLE,         new ResetNewHighlightsTableUpgrader());
        featureUpgradeMap.put(FeatureUpgrade.SET_PIC_OF_THE_DAY_AS_OLD,         new SetPicOfTheDayAsOldUpgrader());
        featureUpgradeMap.put(FeatureUpgrade.EXTERNAL_SERVICES_AVAILABLE_COLUMN,new AddAvailableColumnToExternalServicesUpgrader());

    }

    protected static Map<FeatureUpgrade, EasyUpgrader> getFeatureUpgradeMap() {
        return featureUpgradeMap;
    }

    public static void upgradeAll() {
        for (FeatureUpgrade featureUpgrade: FeatureUpgrade.values()) {
            handleUpgrade(featureUpgrade);
        }
    }

    private static void handleUpgrade(FeatureUpgrade feature) {
        Log.debug(TAG_LOG, () -> "checking if we need to upgrade for feature " + feature);
        // this checks if we need to run the required upgrade, and does it
        Configuration configuration = Controller.getInstance().getConfiguration();
        // The flag is keyed by the enum constant, so renaming or removing a constant changes which
        // stored flag is consulted.
        if (!configuration.isFeatureUpgradeCompleted(feature)) {
            Log.debug(TAG_LOG, () -> "performing feature upgrade for feature " + feature);
            // upgrade & persist result
            configuration.setFeatureUpgradeCompleted(feature, feature.getUpgrader().upgrade());
        } else {
            Log.debug(TAG_LOG, () -> "no need to perform upgrade for feature " + feature);
        }
    }
}
