/*
 * Handles the folder entry menu actions. Each handler first checks for a connection. It then shows
 * a confirmation or rename dialog, or acts at once when sharing a link, and passes the folder id
 * to an abstract on…Confirmed method that a subclass implements. Every handler returns true,
 * whether or not a connection was found. The features helper and the system information model are
 * created lazily on first use.
 */
package com.gallavio.folders.ui

import android.app.Activity

import com.gallavio.client.configuration.SystemInformationModel
import com.gallavio.client.controller.FeaturesHelper
import com.gallavio.client.controller.ServerCaps
import com.gallavio.client.localization.Localization
import com.gallavio.client.ui.DisplayManager
import com.gallavio.folders.FoldersViewRepository.FolderEntry
import com.gallavio.platform.DialogManager.EditTextCallback
import com.gallavio.platform.PlatformFactory
import com.gallavio.ui.CompositionRoot

abstract class FolderEntryBaseMenuCallback(
    val activityProvider: () -> Activity,
    val displayManager: DisplayManager,
    val localization: Localization
): FolderEntryMenuCallback {

    /**
     * Created on first access and used only by isShareLinkFolderEnabled.
     */
    private val featuresHelper: FeaturesHelper by lazy { DefaultFeaturesHelper() }

    private val systemInformationModel: SystemInformationModel by lazy {
        CompositionRoot.getConfiguration().systemInformationModel
    }

    /**
     * The dialog states how many days trashed items are kept; only the confirm button deletes, and
     * cancel has no action.
     */
    override fun onDeleteFolderSelected(entry: FolderEntry): Boolean {

        if (!hasNetwork()) {
            return true
        }

        PlatformFactory.getDialogManager().showAlertDialog(
                activityProvider(),
                localization.getLanguage("open_item_trash_title_single_folder"),
                localization.getLanguageWithNumber("item_trash_expire_message",
                    systemInformationModel.trashItemsExpireDays.toInt()
                ),
                localization.getLanguage("open_item_trash_confirm"),
                Runnable {
                    onDeleteConfirmed(entry.folderId)
                },
                localization.getLanguage("open_item_trash_cancel"),
                null)

        return true
    }

    override fun onRenameFolderSelected(entry: FolderEntry): Boolean {
        if (!hasNetwork()) {
            return true
        }

        // The field starts with the current name. An empty result shows a message and skips the
        // rename; any other text goes unchanged to onRenameConfirmed.
        PlatformFactory.getDialogManager().showEditTextDialog(
                activityProvider(),
                localization.getLanguage("rename_folder_dialog_title"),
                entry.name,
                false,
                localization.getLanguage("rename_folder_dialog_ok"), object: EditTextCallback {
                    override fun onCallback(text: String?) {
                        if (text!!.isEmpty()) {
                            displayManager.showMessage(localization.getLanguage("rename_folder_dialog_empty_name"))
                        } else {
                            onRenameConfirmed(entry.folderId, text)
                        }
                    }

                },
                localization.getLanguage("rename_folder_dialog_cancel"),
                null
        )


        return true

    }

    /**
     * There is no confirmation step: sharing starts as soon as a connection is present.
     */
    override fun onShareLinkFolderSelected(entry: FolderEntry): Boolean {
        if (!hasNetwork()) {
            return true
        }

        onShareLinkConfirmed(entry.folderId)

        return true

    }

    override fun onDeleteLinkFolderSelected(entry: FolderEntry): Boolean {
        if (!hasNetwork()) {
            return true
        }

        var message: String = localization.getLanguage("delete_folder_link_dialog_confirm_message")
        // This is a literal, case-sensitive replacement: "Remove link for ${FOLDER_NAME}?" with
        // name "Docs" gives "Remove link for Docs?".
        message = message.replace("\${FOLDER_NAME}", entry.name, false)

        // The dialog has no title, only the message with the name filled in.
        PlatformFactory.getDialogManager().showAlertDialog(
            activityProvider(),
            null,
            message,
            localization.getLanguage("delete_folder_link_dialog_ok"),
            Runnable {
                onDeleteLinkConfirmed(entry.folderId)
            },
            localization.getLanguage("delete_folder_link_dialog_cancel"),
            null
        )

        return true

    }

    /**
     * The result depends on whether the server reports the FOLDERS_SHARE capability.
     */
    override fun isShareLinkFolderEnabled(): Boolean = featuresHelper.isSupported(ServerCaps.Feature.FOLDERS_SHARE)

    /**
     * Subclasses perform the actual operations. These run only after a connection check, and for
     * delete, rename and link deletion also after the user confirms.
     */
    abstract fun onDeleteConfirmed(folderId: String)
    abstract fun onRenameConfirmed(folderId: String, name: String)
    abstract fun onShareLinkConfirmed(folderId: String)
    abstract fun onDeleteLinkConfirmed(folderId: String)

    /**
     * Passes the localized no-connection text along with the activity; a false result makes
     * callers return before any dialog or action.
     */
    private fun hasNetwork(): Boolean =
        displayManager.isConnectionAvailableOrDisplayMessage(
            activityProvider(),
            localization.getLanguage("no_connection_toast")
        )
}
