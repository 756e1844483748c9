/*
 * Lets the user pick a folder and adds the chosen items to it, then schedules a refresh and shows
 * a localized result message. Both public entry points run the same chain: a background check
 * rejects items the metadata table doesn't mark as OneMediaHub items, then a picker screen opens
 * on the main thread, and finally folderClient.addToFolder runs on the io scheduler. The two entry
 * points differ only in the title and action keys passed to the picker. Errors anywhere in the
 * chain are logged and turned into a message before they reach the subscriber.
 */
package com.gallavio.folders.ui.model

import android.app.Activity
import android.content.Intent

import com.gallavio.client.controller.Controller
import com.gallavio.client.controller.RefreshSchedulerI
import com.gallavio.client.localization.Localization
import com.gallavio.client.refreshable.RefreshablePlugin
import com.gallavio.client.source.metadata.MediaMetadataUtils
import com.gallavio.client.ui.DisplayManager
import com.gallavio.folders.ui.FoldersPickerScreen
import com.gallavio.sapi.client.folder.IFolderClient
import com.gallavio.util.Log
import com.petarmarijanovic.rxactivityresult.RxActivityResult

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The localization and displayManager defaults come from the Controller singleton, so they need it
 * to be set up before construction unless both are passed in.
 */
class AddToFolderHandler(
        private val folderClient: IFolderClient,
        private val refreshScheduler: RefreshSchedulerI,
        private val localization: Localization = Controller.getInstance().localization,
        private val displayManager: DisplayManager = Controller.getInstance().displayManager
) {

    /**
     * Only the picker labels differ from handleAddToFolder; the server call is still
     * folderClient.addToFolder.
     */
    fun handleMoveToFolder(activity: Activity, itemIds: List<Long>, refreshablePlugin: RefreshablePlugin): Completable =
            getFilteredItems(itemIds, refreshablePlugin)
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMapCompletable { showPickerForFolder(activity, it, moveToFolderPickerIntent(activity)) }
                    .doOnError { displayErrorMessage(it) }

    fun handleAddToFolder(activity: Activity, itemIds: List<Long>, refreshablePlugin: RefreshablePlugin): Completable =
            getFilteredItems(itemIds, refreshablePlugin)
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMapCompletable { showPickerForFolder(activity, it, addToFolderPickerIntent(activity)) }
                    .doOnError { displayErrorMessage(it) }

    /**
     * Single.just takes the list as it is, and subscribeOn moves the metadata lookups in the map
     * onto an io thread.
     */
    private fun getFilteredItems(itemIds: List<Long>, refreshablePlugin: RefreshablePlugin): Single<List<Long>> =
            Single
                    .just(itemIds)
                    .map { it.throwForXCloudItems(refreshablePlugin) }
                    .subscribeOn(Schedulers.io())

    /**
     * Counts the items that are not OneMediaHub items. With none, the original receiver list is
     * passed on unchanged by the final let. With one, it throws the single-item key; with two or
     * more, it throws the multiple-item key. For example, 5 ids with 2 such items give the
     * multiple key.
     */
    private fun List<Long>.throwForXCloudItems(refreshablePlugin: RefreshablePlugin): List<Long> =
            this
                    .filter {
                        !MediaMetadataUtils.isOneMediaHubItem(MediaMetadataUtils.getItemFromGuid(it, refreshablePlugin.metadataTable))
                    }
                    .also {
                        when (it.size) {
                            0 -> Unit
                            1 -> throw AddToFolderException("add_to_folder_failed_xcloud_single")
                            else -> throw AddToFolderException("add_to_folder_failed_xcloud_multiple")
                        }
                    }
                    .let { this }

    /**
     * Without a connection it completes at once and never opens the picker. The filter drops a
     * cancelled result, a missing intent and a missing or -1 folder id, so the chain then
     * completes with no server call.
     */
    private fun showPickerForFolder(activity: Activity, itemIds: List<Long>, pickerIntent: Intent): Completable =
            when {
                isConnectionAvailableOrDisplayMessage() ->
                    RxActivityResult(activity)
                            .start(pickerIntent)
                            .filter { activityResult ->
                                activityResult.resultCode == Activity.RESULT_OK &&
                                        activityResult.data != null &&
                                        activityResult.data!!.getLongExtra(FoldersPickerScreen.EXTRA_CHOSEN_FOLDER, -1L) != -1L
                            }.map { it.data!! }
                            .map { it.getLongExtra(FoldersPickerScreen.EXTRA_CHOSEN_FOLDER, -1L) }
                            .flatMapCompletable { performSapiCall(itemIds, it) }
                else -> Completable.complete()
            }

    /**
     * The configuration is stored under the "EXTRA_CONFIGURATION" key, and FoldersPickerScreen has
     * to read it under that same key.
     */
    private fun addToFolderPickerIntent(activity: Activity): Intent =
            FoldersPickerScreen.FolderPickerConfiguration(
                    "folder_picker_title_add",
                    "folder_picker_action_add"
            ).let {
                Intent(activity, FoldersPickerScreen::class.java).putExtra("EXTRA_CONFIGURATION", it)
            }

    private fun moveToFolderPickerIntent(activity: Activity): Intent =
            FoldersPickerScreen.FolderPickerConfiguration(
                    "folder_picker_title_move",
                    "folder_picker_action_move"
            ).let {
                Intent(activity, FoldersPickerScreen::class.java).putExtra("EXTRA_CONFIGURATION", it)
            }

    /**
     * Both doOnComplete actions run only after the server call succeeds: the refresh is scheduled
     * first, then the success message. The message uses the item count, for example 3 for three
     * ids.
     */
    private fun performSapiCall(itemIds: List<Long>, folderId: Long): Completable =
            folderClient
                    .addToFolder(itemIds, folderId)
                    .subscribeOn(Schedulers.io())
                    .doOnComplete {
                        refreshScheduler.schedule(true, true, listOf())
                    }.doOnComplete {
                        showMessage(localization.getLanguageWithNumber("add_to_folders_operation_successfull", itemIds.size))
                    }

    /**
     * An AddToFolderException shows its own key; any other error shows the generic retry key.
     */
    private fun displayErrorMessage(throwable: Throwable) {
        Log.error(TAG_LOG, "Error on addToFolder:", throwable)
        if (throwable is AddToFolderException) {
            showMessage(throwable.messageKey)
        } else {
            showMessage("common_operation_failed_try_again_later")
        }
    }

    private fun showMessage(messageKey: String) {
        displayManager.showMessage(localization.getLanguage(messageKey))
    }

    private fun isConnectionAvailableOrDisplayMessage(): Boolean =
            displayManager.isConnectionAvailableOrDisplayMessage()

    companion object {
        val TAG_LOG: String = AddToFolderHandler::class.java.simpleName
    }

    /**
     * The message key is carried as data and turned into localized text only when
     * displayErrorMessage shows it.
     */
    data class AddToFolderException(val messageKey: String) : RuntimeException()
}
