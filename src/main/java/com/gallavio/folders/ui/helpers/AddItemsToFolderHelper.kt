/*
 * Asks the user to choose a content source in a single-choice dialog, then opens a picker activity
 * for that source and returns the GUIDs of the chosen items. displaySourceSelectionAndPicker links
 * the two steps. The dialog's Single gives a refreshable plugin id, RefreshablePluginManager turns
 * that id into a plugin, and the plugin is passed to displayItemsPickerForSource. The picker runs
 * through RxActivityResult, so a result that is not OK ends the Maybe with no value.
 */
package com.gallavio.folders.ui.helpers

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.gallavio.android.activities.AndroidPickItemsFromSource
import com.gallavio.client.localization.Localization
import com.gallavio.client.refreshable.RefreshablePlugin
import com.gallavio.client.refreshable.RefreshablePluginManager
import com.gallavio.client.ui.Screen
import com.gallavio.platform.DialogManager
import com.petarmarijanovic.rxactivityresult.RxActivityResult

import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject

class AddItemsToFolderHelper(
    val dialogManager: DialogManager,
    val localization: Localization,
    val refreshablePluginManager: RefreshablePluginManager
) {
    /**
     * flatMapMaybe lets the picker's empty outcome end the whole chain with no value instead of an
     * error.
     */
    fun displaySourceSelectionAndPicker(activity: Activity): Maybe<List<String>> =
        displaySourceSelectionDialog(activity)
            .map(refreshablePluginManager::getRefreshablePlugin)
            .flatMapMaybe { displayItemsPickerForSource(activity, it) }

    /**
     * The result is a SingleSubject that emits only from inside the dialog callback; if that
     * callback never runs, the Single never emits.
     */
    fun displaySourceSelectionDialog(activity: Activity): Single<Int> {
        val dialogTitle = localization.getLanguage("add_items_to_folder_source_picker")
        val galleryLabel = localization.getLanguageWithSource("type", "gallery")
        val filesLabel = localization.getLanguageWithSource("type", "files")
        val musicLabel = localization.getLanguageWithSource("type", "music")

        val singleSubject = SingleSubject.create<Int>()

        // The activity is cast to Screen, so passing an activity that is not a Screen throws
        // ClassCastException.
        dialogManager.showSingleChoiceDialog(
            activity as Screen,
            dialogTitle,
            arrayOf<CharSequence>(galleryLabel, filesLabel, musicLabel)
        ) { selectedIndex ->
            // Emits the refreshable plugin id of the chosen source
            when (selectedIndex) {
                // The index must match the label array order: 0 is gallery and 1 is files; any
                // other index, including one out of range, maps to music.
                0 -> singleSubject.onSuccess(RefreshablePluginManager.GALLERY_PLUGIN_ID)
                1 -> singleSubject.onSuccess(RefreshablePluginManager.FILES_PLUGIN_ID)
                else -> singleSubject.onSuccess(RefreshablePluginManager.MUSIC_PLUGIN_ID)
            }
        }

        return singleSubject
    }

    /**
     * Starts the picker and keeps only an OK result. It then reads the string array the picker
     * stored under RESULT_ITEM_GUIDS from the result extras and turns it into a list.
     */
    fun displayItemsPickerForSource(
        activity: Activity,
        refreshablePlugin: RefreshablePlugin
    ): Maybe<List<String>> = RxActivityResult(activity)
        .start(createItemsPickerIntent(refreshablePlugin, activity))
        .filter { it.isOk }
        .map { it.data.extras }
        .map { it.getStringArray(AndroidPickItemsFromSource.RESULT_ITEM_GUIDS)?.toList() }

    /**
     * The picker allows several items and returns their GUIDs. The config is serialized into the
     * bundle together with the plugin id, which tells the picker which source to browse.
     */
    private fun createItemsPickerIntent(refreshablePlugin: RefreshablePlugin, activity: Activity): Intent {
        val config = AndroidPickItemsFromSource.Config().apply {
            isSingleItem = false
            // Needed because displayItemsPickerForSource reads only the GUID array from the
            // result.
            returnAlsoGuids = true
            doneActionMessage = localization.getLanguage("common_add")
            allowOnlyOMHItems = true
        }

        val bundle = Bundle().apply {
            putSerializable(AndroidPickItemsFromSource.REQUEST_CONFIG, config)
            putInt(AndroidPickItemsFromSource.REQUEST_REFRESHABLE_PLUGIN_ID, refreshablePlugin.id)
        }

        return Intent(activity, AndroidPickItemsFromSource::class.java).apply {
            putExtras(bundle)
        }
    }
}
