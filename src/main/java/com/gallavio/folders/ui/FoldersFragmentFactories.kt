package com.gallavio.folders.ui

import com.gallavio.analytics.Analytics
import com.gallavio.analytics.constants.Event
import com.gallavio.client.controller.BandwidthSaverController
import com.gallavio.client.controller.Controller
import com.gallavio.client.controller.FeaturesHelper
import com.gallavio.client.controller.PreviewerOption
import com.gallavio.client.customization.Customization
import com.gallavio.client.localization.Localization
import com.gallavio.client.ui.DisplayManager
import com.gallavio.folders.DismissAllSelections
import com.gallavio.folders.FolderPath
import com.gallavio.folders.FolderPathEntry
import com.gallavio.folders.FoldersViewRepository.FolderEntry
import com.gallavio.folders.FoldersViewRepository.Item
import com.gallavio.folders.NetworkStatusChanged
import com.gallavio.folders.OpenSubFolder
import com.gallavio.folders.SelectAll
import com.gallavio.folders.ToggleFileSelect
import com.gallavio.folders.ToggleFolderSelect
import com.gallavio.ui.CompositionRoot
import com.gallavio.util.Log
import com.petarmarijanovic.rxactivityresult.ActivityResult

import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

/*
 * The collaborators, handlers and mappers that FoldersFragment builds through these functions.
 */

internal fun FoldersFragment.createLocalization(): Localization = Controller.getInstance().localization

internal fun FoldersFragment.createFeaturesHelper(): FeaturesHelper = DefaultFeaturesHelper()

internal fun FoldersFragment.createCustomization(): Customization = Controller.getInstance().customization

internal fun FoldersFragment.createDisplayManager(): DisplayManager = Controller.getInstance().displayManager

internal fun FoldersFragment.createBws(): BandwidthSaverController = BandwidthSaverController(Controller.getInstance())

/**
 * The action mode's choices become intents, or the fragment's multiselect handlers for those
 * that ask the user first. Closing the mode, like selecting none, drops every selection.
 */
internal fun createActionModeManager(fragment: FoldersFragment): FoldersActionModeManager =
    FoldersActionModeManager(
        fragment.localization,
        onActionModeDismissed = { fragment.intents.onNext(DismissAllSelections) },
        onSelectAll = { fragment.intents.onNext(SelectAll) },
        onDeselectAll = { fragment.intents.onNext(DismissAllSelections) },
        onShareSelected = { fragment.handleMultiselectShare() },
        onDeleteSelected = { fragment.handleMultiselectDelete() },
        onMoveSelected = { fragment.handleMultiselectMove() },
        onRemoveSelected = { fragment.handleMultiselectRemove() },
        onDownloadSelected = { fragment.handleMultiselectDownload() }
    )

/**
 * Maps the connectivity flag to the intent telling the view model about it.
 */
internal fun FoldersFragment.networkStatusMapper(): Function<Boolean, NetworkStatusChanged> =
    Function { isConnected -> NetworkStatusChanged(isConnected) }

/**
 * For failures while rendering the states.
 */
internal fun FoldersFragment.onStartErrorHandler(): Consumer<Throwable> =
    Consumer { Log.error(FoldersFragment.TAG_LOG, "Error while rendering folders state", it) }

/**
 * For failures while picking the folder to move files to.
 */
internal fun FoldersFragment.moveToFolderErrorHandler(): Consumer<Throwable> =
    Consumer { Log.error(FoldersFragment.TAG_LOG, "Error while picking the target folder", it) }

/**
 * In multiselect a tap toggles the file's selection; otherwise it plays the file. Nothing
 * happens before the first state.
 */
internal fun FoldersFragment.initRecyclerViewItemClick(): (Item) -> Unit = { item ->
    val state = viewModelProxy.latestState
    if (state?.isMultiselectActive == true) {
        intents.onNext(ToggleFileSelect(item.guid))
    } else {
        state?.currentPath?.guid()?.toLongOrNull()?.let { parentFolderId ->
            CompositionRoot.getItemPlayer().playItem(
                item.guid, item.mediaType, PreviewerOption(true, parentFolderId), this)
            Analytics.getMonitor().sendEvent(Event.FOLDERS_ITEM_OPEN)
        }
    }
}

/**
 * In multiselect a tap toggles the folder's selection; otherwise it opens the folder.
 */
internal fun FoldersFragment.initRecyclerViewFolderClick(): (FolderEntry) -> Unit = { folder ->
    if (viewModelProxy.latestState?.isMultiselectActive == true) {
        intents.onNext(ToggleFolderSelect(folder.folderId))
    } else {
        intents.onNext(OpenSubFolder(FolderPathEntry(
            name = folder.name,
            guid = folder.folderId,
            isShared = folder.isShared
        )))
    }
}

/** Whether a folder row shows as selected. */
internal fun FoldersFragment.bindRecyclerViewFolderSelection(state: ModelState): (FolderEntry) -> Boolean =
    { state.selectedFolderGuids.contains(it.folderId) }

/** Whether a file row shows as selected. */
internal fun FoldersFragment.bindRecyclerViewFileSelection(state: ModelState): (Item) -> Boolean =
    { state.selectedFilesGuids.contains(it.guid) }

/** Whether a file row shows as selected. */
internal fun FoldersFragment.recreateAdapterFileFilter(state: ModelState): (Item) -> Boolean =
    { state.selectedFilesGuids.contains(it.guid) }

/** Whether a folder row shows as selected. */
internal fun FoldersFragment.recreateAdapterFolderFilter(state: ModelState): (FolderEntry) -> Boolean =
    { state.selectedFolderGuids.contains(it.folderId) }

/**
 * Lets through only a picker result that chose a folder.
 */
internal fun FoldersFragment.moveToFolderFilter(): Predicate<ActivityResult> = Predicate {
    it.isOk && it.data?.getSerializableExtra(FoldersPickerScreen.EXTRA_CHOSEN_FOLDER_PATH) is FolderPath
}

/**
 * The path of the folder the picker chose.
 */
internal fun FoldersFragment.moveToFolderMapper(): Function<ActivityResult, FolderPath> = Function {
    it.data!!.getSerializableExtra(FoldersPickerScreen.EXTRA_CHOSEN_FOLDER_PATH) as FolderPath
}
