/*
 * Callback for a text-entry dialog that trims the folder name. A blank name shows a localized
 * message; any other name goes to the handler.
 */
package com.gallavio.folders.ui.helpers

import com.gallavio.client.controller.Controller
import com.gallavio.platform.DialogManager

internal class FolderNameCallback(
    private val handler: (name: String) -> Unit
) : DialogManager.EditTextCallback {
    override fun onCallback(s: String) {
        // Trimming first makes whitespace-only input such as "   " count as empty, and " Trips "
        // reaches the handler as "Trips".
        val name = s.trim()

        if (name.isEmpty()) {
            Controller.getInstance().displayManager.showMessage(
                Controller.getInstance().localization
                    .getLanguage("create_folder_dialog_empty_name")
            )
        } else {
            handler(name)
        }
    }
}
