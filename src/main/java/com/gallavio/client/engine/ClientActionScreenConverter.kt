/*
 * Turns an action's screen name into the Controller screen to open, paired with a Bundle of extras
 * for it. The bundle comes from the caller's supplier, so a caller can pass in pre-filled extras;
 * by default a new empty Bundle is used. Only the "folders" action writes anything into the
 * bundle.
 */
package com.gallavio.client.engine

import android.os.Bundle

import com.gallavio.client.controller.Controller
import com.gallavio.client.controller.MainScreenController
import com.gallavio.functional.Supplier
import com.gallavio.util.Pair

class ClientActionScreenConverter {
    companion object {

        private val SETTINGS_UPLOAD = "settings-upload"
        private val PLAN_SUBSCRIPTION = "plan-subscription"
        private val FAMILY = "family"
        private val MY_CONNECTIONS = "myconnections"
        private val FREEUP_SPACE = "freeup-space"
        private val BACKUP_STATUS = "backup-status"
        private val FOLDERS = "folders"


        @JvmOverloads
        @JvmStatic
        fun getScreenIdFromAction(screenName: String, bundleSupplier: Supplier<Bundle> = Supplier { return@Supplier Bundle() }): Pair<Controller.ScreenID, Bundle> {
            var screenID: Controller.ScreenID
            // The supplier is read once per call, and that same bundle is returned whatever branch
            // is taken.
            val bundle = bundleSupplier.get()
            when (screenName) {
                SETTINGS_UPLOAD -> {
                    screenID = Controller.ScreenID.WATCHFOLDER_SELECTION_SCREEN_ID
                }
                PLAN_SUBSCRIPTION -> {
                    screenID = Controller.ScreenID.CHOOSE_SUBSCRIPTION_SCREEN_ID
                }
                FAMILY -> {
                    screenID = Controller.ScreenID.FAMILY_SCREEN
                }
                MY_CONNECTIONS -> {
                    screenID = Controller.ScreenID.MY_CONNECTIONS_SCREEN_ID
                }
                FREEUP_SPACE -> {
                    screenID = Controller.ScreenID.EXPAND_PHONE_SCREEN_ID
                }
                BACKUP_STATUS -> {
                    screenID = Controller.ScreenID.SECURE_STUFF_SCREEN_ID
                }
                FOLDERS -> {
                    screenID = Controller.ScreenID.HOME_SCREEN_ID
                    // Folders have no screen of their own, so they open the home screen and the
                    // bundle names the widget to show. The safe call skips the put when the
                    // supplier yields null.
                    bundle?.putSerializable("EXTRA_WIDGET_ID", MainScreenController.WidgetId.FOLDERS_WIDGET)
                }
                else -> {
                    // Matching is exact and case-sensitive, so an unknown or differently cased
                    // name such as "Family" gets UNDEFINED_SCREEN_ID rather than an error.
                    screenID = Controller.ScreenID.UNDEFINED_SCREEN_ID
                }
            }
            return Pair(screenID, bundle)
        }
    }
}
