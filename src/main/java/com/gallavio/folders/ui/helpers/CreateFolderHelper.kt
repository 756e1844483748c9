package com.gallavio.folders.ui.helpers

import android.app.Activity

import com.gallavio.client.controller.Controller
import com.gallavio.platform.PlatformFactory

/**
 * Asks the user for the name of a new folder.
 */
class CreateFolderHelper {

    /**
     * onNameSelected gets the trimmed name; a blank name shows a message instead and cancelling
     * does nothing.
     */
    fun createFolderWithNameSelection(activity: Activity, onNameSelected: (String) -> Unit) {
        val localization = Controller.getInstance().localization

        PlatformFactory.getDialogManager().showEditTextDialog(
            activity,
            localization.getLanguage("menu_create_folder"),
            null,
            false,
            localization.getLanguage("dialog_ok"),
            FolderNameCallback(onNameSelected),
            localization.getLanguage("cancel_button"),
            null
        )
    }
}
