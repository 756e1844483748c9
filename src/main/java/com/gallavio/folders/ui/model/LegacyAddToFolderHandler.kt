/*
 * Wraps the folder add flow for callers that pass local item ids instead of guids, and shows a
 * progress dialog while it runs. The public method opens the dialog and ties its dismissal to the
 * end of the chain. The private chain turns the local ids into guids on an io thread and rejects
 * the selection if any item is not a OneMediaHub item or is not on the cloud. It then hands the
 * guids to AddToFolderHandler.handleAddToFolder.
 */
package com.gallavio.folders.ui.model

import android.app.Activity

import com.gallavio.client.localization.Localization
import com.gallavio.client.refreshable.RefreshablePlugin
import com.gallavio.client.source.metadata.MediaMetadataUtils
import com.gallavio.client.ui.DisplayManager
import com.gallavio.platform.DialogManager
import com.gallavio.platform.PlatformFactory

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class LegacyAddToFolderHandler(
        val addToFolderHandler: AddToFolderHandler,
        val displayManager: DisplayManager,
        val localization: Localization
) {

    /**
     * Holds the dialog from the latest call only. A second call replaces the reference; each call
     * dismisses its own dialog.
     */
    var progressHandler: DialogManager.ProgressDialogHandler? = null

    /**
     * The dialog is shown right away when this is called, not when the Completable is subscribed,
     * so a caller that never subscribes leaves it open.
     */
    fun handleLuidAddToFolderWithProgress(activity: Activity, itemLuids: List<Long>, refreshablePlugin: RefreshablePlugin): Completable {
        val dialog = PlatformFactory.getDialogManager().showProgressDialog(activity,
                DialogManager.ProgressDialogConfig()
                        .apply {
                            // The dialog config gets a 500 ms delay together with its localized
                            // loading message.
                            delayMillis = 500L
                            message = localization.getLanguage("add_to_folders_loading_message")
                        }
        )
        progressHandler = dialog

        // doFinally dismisses the dialog on completion, error and dispose.
        return handleLuidAddToFolder(activity, itemLuids, refreshablePlugin)
                .doFinally { dialog?.dismiss() }
    }

    /**
     * subscribeOn comes before the map, so the tuple and guid lookups run on an io thread.
     */
    private fun handleLuidAddToFolder(activity: Activity, itemLuids: List<Long>, refreshablePlugin: RefreshablePlugin): Completable =
            Single.just(itemLuids)
                    .subscribeOn(Schedulers.io())
                    .map { it.throwForXCloudOrLocalOnlyItems(refreshablePlugin) }
                    // Only the item check's errors are shown here; the inner flow shows its own.
                    .doOnError(::displayAddException)
                    .flatMapCompletable { addToFolderHandler.handleAddToFolder(activity, it, refreshablePlugin) }

    private fun displayAddException(throwable: Throwable) {
        if (throwable is LegacyAddException) {
            displayManager.showMessage(localization.getLanguage(throwable.errorKey))
        } else {
            displayManager.showMessage(localization.getLanguage("common_generic_error"))
        }
    }

    /**
     * Returns guids, not the given ids. Guids that come back null are dropped, so the result can
     * be shorter than the input.
     */
    private fun List<Long>.throwForXCloudOrLocalOnlyItems(refreshablePlugin: RefreshablePlugin): List<Long> {
        val allItemTuples = map { MediaMetadataUtils.retrieveItemTuple(it, refreshablePlugin.metadataTable) }

        val allItemGuids = allItemTuples
                .map { MediaMetadataUtils.getItemGuid(it) }
                .filterNotNull()
                .map { it.toLong() }

        val xCloudItemGuids = allItemGuids
                .filter { !MediaMetadataUtils.isOneMediaHubItem(MediaMetadataUtils.getItemFromGuid(it, refreshablePlugin.metadataTable)) }

        val localOnlyItemTuples = allItemTuples
                .filterNot {
                    MediaMetadataUtils.isOnCloud(it)
                }

        // The count comes from the input list, not the guid list. For example, two ids where one
        // has no guid still get the multiple-item keys.
        val isMultipleItems = size > 1
        when {
            xCloudItemGuids.isEmpty() && localOnlyItemTuples.isEmpty() ->
                return allItemGuids

            xCloudItemGuids.isEmpty() && localOnlyItemTuples.isNotEmpty() -> {
                if (isMultipleItems)
                    throw LegacyAddException("add_to_folder_failed_offline_multiple")
                else
                    throw LegacyAddException("add_to_folder_failed_offline_single")
            }

            xCloudItemGuids.isNotEmpty() && localOnlyItemTuples.isEmpty() -> {
                if (isMultipleItems)
                    throw LegacyAddException("add_to_folder_failed_xcloud_multiple")
                else
                    throw LegacyAddException("add_to_folder_failed_xcloud_single")
            }

            else -> {
                // Reached when at least one item is not a OneMediaHub item and at least one item
                // is not on the cloud, whichever items they are.
                throw LegacyAddException("add_to_folder_failed_subset")
            }
        }
    }


    private class LegacyAddException(val errorKey: String) : RuntimeException()
}
