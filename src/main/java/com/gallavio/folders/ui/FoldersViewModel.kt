/*
 * Turns folder-screen intents into actions, actions into results, and results into new model
 * states, in that order, through the three overrides of the base view model. processIntent reads
 * the current ModelState to fill in the current path, folder guid or selections. processAction
 * calls the repository and reloads the affected folder's entries, and processResult folds each
 * result into a selective copy of the state. Every repository-backed action stream ends with
 * genericErrorHandling, so a failed call arrives as Result.Error instead of an error signal.
 * Selections are cleared whenever a folder's entries are replaced.
 */
package com.gallavio.folders.ui

import com.gallavio.folders.AddToCurrentFolder
import com.gallavio.folders.BackFolder
import com.gallavio.folders.DeleteCurrentFolder
import com.gallavio.folders.DeleteLinkFolder
import com.gallavio.folders.DeleteSelected
import com.gallavio.folders.FolderIntent
import com.gallavio.folders.FolderPath
import com.gallavio.folders.FoldersViewRepository
import com.gallavio.folders.FoldersViewRepository.Entry
import com.gallavio.folders.FoldersViewRepository.FolderEntry
import com.gallavio.folders.FoldersViewRepository.Item
import com.gallavio.folders.InitializeWithFolder
import com.gallavio.folders.InitializeWithRoot
import com.gallavio.folders.OpenFolder
import com.gallavio.folders.OpenSubFolder
import com.gallavio.folders.ReloadCurrentFolder
import com.gallavio.folders.RenameCurrentFolder
import com.gallavio.folders.ScreenVisible
import com.gallavio.folders.ShareLinkFolder
import com.gallavio.util.RxLog
import com.gallavio.util.observableOf
import com.gallavio.util.viewmodel.ConcreteBaseViewModel

import io.reactivex.Observable
import io.reactivex.ObservableTransformer

/**
 * All network and storage work goes through repository. This class declares no mutable fields; the
 * screen state lives in the ModelState passed into each step.
 */
class FoldersViewModel(
    val repository: FoldersViewRepository
) : ConcreteBaseViewModel<FolderIntent, ModelState, FoldersViewModel.Action, FoldersViewModel.Result>() {
    /**
     * Fresh ModelState that the first intent is read against, so checks such as
     * currentPath.isEmpty() start from this value.
     */
    override fun defaultState(): ModelState = ModelState()

    /**
     * Each intent becomes zero or more actions. Context is read from currentModel here, so the
     * action carries a snapshot of it. For example, DeleteCurrentFolder deletes
     * currentModel.folderGuid() but passes the parent path, so the reload after deletion shows the
     * parent folder.
     */
    override fun processIntent(intent: FolderIntent, currentModel: ModelState): Observable<Action> = when (intent) {
        is InitializeWithRoot -> getInitializeWithRoot()
        is InitializeWithFolder -> getInitializeWithFolder(intent.folderGuid)
        is OpenSubFolder -> Observable.just(Action.ShowFolder(currentModel.currentPath.pathToChildFolder(intent.folder)))
        is OpenFolder -> Observable.just(Action.ShowFolder(intent.folderPath))
        is BackFolder -> Observable.just(Action.ShowFolder(currentModel.currentPath.pathToParent()))
        is com.gallavio.folders.CreateFolder -> Observable.just(Action.CreateFolder(currentModel.currentPath, intent.folderName))
        is com.gallavio.folders.DeleteFolder -> Observable.just(Action.DeleteFolder(intent.folderGuid, currentModel.currentPath))
        is DeleteCurrentFolder -> Observable.just(Action.DeleteFolder(currentModel.folderGuid(), currentModel.currentPath.pathToParent()))
        is com.gallavio.folders.RenameFolder -> Observable.just(Action.RenameFolder(intent.folderGuid, currentModel.currentPath, intent.folderName))
        is RenameCurrentFolder -> Observable.just(Action.RenameFolder(currentModel.folderGuid(), currentModel.currentPath, intent.folderName))
        is com.gallavio.folders.NetworkStatusChanged -> {
            // Going back online without a current folder loads the root folder
            if (currentModel.currentPath.isEmpty() && !currentModel.isConnected && intent.isConnected) {
                // startWith emits the connectivity action before the root-folder action, so the
                // flag is applied ahead of the root load's results.
                getInitializeWithRoot().startWith(Action.NetworkStatusChanged(intent.isConnected))
            } else {
                // Otherwise only the connectivity flag changes; reconnecting while a folder is
                // open triggers no reload.
                Observable.just(Action.NetworkStatusChanged(intent.isConnected))
            }
        }
        is ScreenVisible -> {
            // Refreshes the open folder quietly, without a Loading result. While a load is running
            // or no folder is open, nothing is emitted and the state stays as it is.
            if (!currentModel.isLoading && !currentModel.currentPath.isEmpty()) {
                // ShowFolderWithoutLoading skips startWith(Result.Loading), so the list is
                // replaced without passing through a loading state.
                Observable.just(
                    Action.ShowFolderWithoutLoading(currentModel.currentPath)
                )
            } else {
                // An empty stream yields no action and so no state change.
                Observable.empty()
            }
        }
        is ReloadCurrentFolder -> Observable.just(Action.ShowFolder(currentModel.currentPath))
        is com.gallavio.folders.RemoveFilesFromFolder -> Observable.just(Action.RemoveFilesFromFolder(intent.fileGuids, currentModel.folderGuid()))
        is com.gallavio.folders.MoveFilesToFolder -> Observable.just(Action.MoveFilesToFolder(intent.fileGuids, intent.toFolderPath))
        is com.gallavio.folders.DeleteFile -> Observable.just(Action.DeleteFile(intent.fileGuid, currentModel.folderGuid()))
        is com.gallavio.folders.DownloadFiles -> Observable.just(Action.DownloadFiles(intent.fileGuids, intent.bwsForced))
        is com.gallavio.folders.ToggleFileSelect -> Observable.just(Action.ToggleFileSelect(intent.fileGuid))
        is com.gallavio.folders.ToggleFolderSelect -> Observable.just(Action.ToggleFolderSelect(intent.folderGuid))
        is com.gallavio.folders.DismissAllSelections -> Observable.just(Action.DismissAllSelections)
        is com.gallavio.folders.SelectAll -> Observable.just(Action.SelectAll)
        is DeleteSelected -> Observable.just(Action.DeleteFilesAndFolders(currentModel.selectedFilesGuids, currentModel.selectedFolderGuids, currentModel.folderGuid()))
        is com.gallavio.folders.EnterMultiselect -> Observable.just(Action.EnterMultiselect)
        is com.gallavio.folders.ShareLinkCurrent -> Observable.just(Action.ShareLinkCurrent(currentModel.currentPath, currentModel.folderGuid()))
        is ShareLinkFolder -> Observable.just(Action.ShareLink(intent.folderGuid))
        is DeleteLinkFolder -> Observable.just(Action.DeleteLink(currentModel.currentPath, intent.folderGuid))
        is com.gallavio.folders.DeleteLinkCurrent -> Observable.just(Action.DeleteLinkCurrent(currentModel.currentPath, currentModel.folderGuid()))
        is AddToCurrentFolder -> Observable.just(Action.AddFilesToFolder(intent.fileGuids, currentModel.currentPath))
    }

    /**
     * Fetches one folder by id and yields at most one ShowFolder action. The entries are loaded
     * later, when processAction handles that action. Unlike the root variant, the path is built
     * with false as its second argument.
     */
    private fun getInitializeWithFolder(folderId: String): Observable<Action> =
        repository.getFolder(folderId)
            .toMaybe()
            .toObservable()
            .map<Action> { Action.ShowFolder(FolderPath(FolderPath.Folder(it.folderId, it.name, it.isShared), false)) }

    /**
     * Errors are logged and then dropped by onErrorComplete, so a failed root lookup emits no
     * action at all rather than Result.Error.
     */
    private fun getInitializeWithRoot(): Observable<Action> =
        repository.getRootFolder()
            .toMaybe()
            .compose(RxLog.maybeError(TAG_LOG, "Error while getting root folder."))
            .onErrorComplete()
            .toObservable()
            .map<Action> { Action.ShowFolder(FolderPath(FolderPath.Folder(it.folderId, it.name, it.isShared), true)) }

    /**
     * Mutating actions run the repository call first and only then reload through retrieveItems,
     * so the entries shown reflect the change. Results that move to another path use ChangeFolder;
     * those that stay in place use DisplayItems. DownloadFiles and ShowFolderWithoutLoading emit
     * no Loading result. Guid-to-Long conversions run while the stream is built, so a non-numeric
     * guid throws from this method instead of reaching genericErrorHandling.
     */
    override fun processAction(action: Action): Observable<Result> = when (action) {
        is Action.CreateFolder ->
            repository.createFolder(action.folderName, action.fromPath.guid().toLong())
                .flatMapObservable {
                    // The parent path's guid names the parent of the new folder and is also the
                    // folder that gets reloaded. The value emitted by createFolder is not used.
                    retrieveItems(action.fromPath.guid()).flatMap { observableOf<Result>(Result.DisplayItems(it)) }
                }
                .startWith(Result.Loading)
                .compose(RxLog.error(TAG_LOG, "Error while creating folder."))
                .compose(genericErrorHandling())
        is Action.DeleteFolder ->
            repository.deleteFolder(action.guid.toLong())
                .flatMapObservable {
                    // Reloads fromPath, not the deleted folder. For DeleteCurrentFolder that is
                    // the parent, so ChangeFolder navigates there.
                    retrieveItems(action.fromPath).flatMap { observableOf<Result>(Result.ChangeFolder(action.fromPath, it)) }
                }
                .startWith(Result.Loading)
                .compose(RxLog.error(TAG_LOG, "Error while deleting folder."))
                .compose(genericErrorHandling())
        is Action.RenameFolder ->
            repository.renameFolder(action.guid.toLong(), action.folderName)
                .flatMapObservable {
                    // Renaming keeps currentPath, so DisplayItems swaps only the entries.
                    retrieveItems(action.fromPath).flatMap { observableOf<Result>(Result.DisplayItems(it)) }
                }
                .startWith(Result.Loading)
                .compose(RxLog.error(TAG_LOG, "Error while renaming folder."))
                .compose(genericErrorHandling())
        is Action.ShowFolder ->
            retrieveItems(action.folderPath)
                .map<Result> { Result.ChangeFolder(action.folderPath, it) }
                .startWith(Result.Loading)
                .compose(RxLog.error(TAG_LOG, "Error while showing folder."))
                .compose(genericErrorHandling())
        is Action.ShowFolderWithoutLoading ->
            retrieveItems(action.folderPath)
                .map<Result> { Result.ChangeFolder(action.folderPath, it) }
                .compose(RxLog.error(TAG_LOG, "Error while showing folder without loading."))
                .compose(genericErrorHandling())

        is Action.RemoveFilesFromFolder -> {
            // takeIf keeps the count only when it is at most 2. For example, 1 file gives suffix
            // 1, while 5 files gives null, which the elvis turns into n.
            val size = action.fileGuids.size
            // Message keys exist for 0, 1 and 2 items, "n" covers the rest
            val messageKey = "item_remove_from_folder_success_message__${size.takeIf { it <= 2 } ?: "n"}"

            // andThen subscribes to the reload only after the removal completes. DisplayItems is
            // emitted before Success, so the message follows the refreshed list.
            repository.removeFilesFromFolder(action.fileGuids.map { it.toLong() }, action.folderGuid.toLong())
                .andThen(
                    retrieveItems(action.folderGuid)
                        .flatMap {
                            observableOf(
                                Result.DisplayItems(it),
                                Result.Success(messageKey)
                            )
                        }
                )
                .startWith(Result.Loading)
                .compose(RxLog.error(TAG_LOG, "Error while removing from folder."))
                .compose(genericErrorHandling())
        }
        is Action.MoveFilesToFolder -> {
            // The same suffix rule applies: 2 files gives suffix 2 and 3 files gives n.
            val size = action.fileGuids.size
            val messageKey = "items_move_to_folder_success_message__${size.takeIf { it <= 2 } ?: "n"}"

            // Uses ChangeFolder with the destination, so the screen switches to the target folder
            // and selections are cleared.
            repository.moveFilesToFolder(action.fileGuids.map { it.toLong() }, action.toFolderPath.guid().toLong())
                .andThen(
                    retrieveItems(action.toFolderPath)
                        .flatMap {
                            observableOf(
                                Result.ChangeFolder(action.toFolderPath, it),
                                Result.Success(messageKey)
                            )
                        }
                )
                .startWith(Result.Loading)
                .compose(RxLog.error(TAG_LOG, "Error while moving to folder."))
                .compose(genericErrorHandling())
        }
        is Action.AddFilesToFolder -> {
            // The count picks the message suffix as for removal, for example 0 gives suffix 0.
            val size = action.fileGuids.size
            val messageKey = "add_to_folders_operation_successfull__${size.takeIf { it <= 2 } ?: "n"}"

            // Calls the same moveFilesToFolder as MoveFilesToFolder. The two differ only in the
            // message key and log text.
            repository.moveFilesToFolder(action.fileGuids.map { it.toLong() }, action.toFolderPath.guid().toLong())
                .andThen(
                    retrieveItems(action.toFolderPath)
                        .flatMap {
                            observableOf(
                                Result.ChangeFolder(action.toFolderPath, it),
                                Result.Success(messageKey)
                            )
                        }
                )
                .startWith(Result.Loading)
                .compose(RxLog.error(TAG_LOG, "Error while adding to folder."))
                .compose(genericErrorHandling())
        }
        is Action.DeleteFile ->
            repository.deleteFiles(setOf(action.fileGuid))
                .andThen(retrieveItems(action.folderGuid)
                    .flatMap {
                        // Reloads the folder whose guid was captured from the state when the
                        // intent arrived.
                        observableOf(
                            Result.DisplayItems(it),
                            Result.Success("single_item_delete_from_folder_success_message")
                        )
                    })
                .startWith(Result.Loading)
                .compose(RxLog.error(TAG_LOG, "Error while deleting file."))
                .compose(genericErrorHandling())
        is Action.DownloadFiles ->
            repository.downloadFiles(action.fileGuids, action.bwsForced)
                .andThen(observableOf(Result.Success("common_downloading"), Result.DismissAllSelections))
                .compose(RxLog.error(TAG_LOG, "Error while downloading file."))
                .compose(genericErrorHandling())
        is Action.NetworkStatusChanged -> Observable.just(Result.NetworkStatusChanged(action.isConnected))
        is Action.ToggleFileSelect -> Observable.just(Result.ToggleFileSelect(action.fileGuid))
        is Action.ToggleFolderSelect -> Observable.just(Result.ToggleFolderSelect(action.folderGuid))
        // Selection actions touch no repository; they pass straight through and are applied in
        // processResult.
        Action.DismissAllSelections -> Observable.just(Result.DismissAllSelections)
        Action.SelectAll -> Observable.just(Result.SelectAll)
        is Action.EnterMultiselect -> Observable.just(Result.EnterMultiselect)
        is Action.DeleteFiles -> repository.deleteFiles(action.fileGuids)
            .andThen(retrieveItems(action.folderGuid)
                .flatMap {
                    observableOf(
                        Result.DisplayItems(it),
                        Result.Success("multiple_item_delete_from_folder_success_message")
                    )
                })
            .startWith(Result.Loading)
            .compose(RxLog.error(TAG_LOG, "Error while deleting files."))
            .compose(genericErrorHandling())
        is Action.DeleteFilesAndFolders -> repository.deleteFiles(action.fileGuids)
            .andThen(repository.deleteFolders(action.folderGuids.map(String::toLong)))
            .andThen(retrieveItems(action.folderGuid)
                .flatMap {
                    // Files are deleted first, then folders, then the list is reloaded. If file
                    // deletion fails, andThen never starts the folder deletion and only
                    // Result.Error follows Loading.
                    observableOf(
                        Result.DisplayItems(it),
                        Result.Success("multiple_item_delete_from_folder_success_message")
                    )
                })
            .startWith(Result.Loading)
            .compose(RxLog.error(TAG_LOG, "Error while deleting files and folders."))
            .compose(genericErrorHandling())
        is Action.ShareLink -> repository.getLink(action.folderGuid)
            .flatMapObservable {
                // The link is set and then cleared by consecutive results, so link is non-null
                // only in the state produced by DisplayLink.
                observableOf(Result.DisplayLink(it), Result.HideLink)
            }
            .startWith(Result.Loading)
            .compose(RxLog.error(TAG_LOG, "Error while deleting files."))
            .compose(genericErrorHandling())
        is Action.ShareLinkCurrent ->
            repository.getLink(action.folderGuid).flatMapObservable { link ->
                retrieveItems(action.fromPath).flatMap {
                    // Entries are reloaded before the link appears. currentPath becomes
                    // fromPath.shared(true), the counterpart of shared(false) in
                    // DeleteLinkCurrent.
                    observableOf(Result.ChangeFolder(action.fromPath.shared(true), it), Result.DisplayLink(link), Result.HideLink)
                }
            }
                .startWith(Result.Loading)
                .compose(RxLog.error(TAG_LOG, "Error while deleting link."))
                .compose(genericErrorHandling())
        is Action.DeleteLink ->
            repository.deleteLink(action.folderGuid)
                .andThen(retrieveItems(action.fromPath).flatMap {
                    // The link is removed from a folder other than the open one, so only the
                    // entries are refreshed and the path is kept.
                    observableOf(Result.DisplayItems(it), Result.Success("delete_link_from_folder_success_message"))
                })
                .startWith(Result.Loading)
                .compose(RxLog.error(TAG_LOG, "Error while deleting link."))
                .compose(genericErrorHandling())
        is Action.DeleteLinkCurrent ->
            repository.deleteLink(action.folderGuid)
                .andThen(retrieveItems(action.fromPath).flatMap {
                    // currentPath is replaced with fromPath.shared(false) along with the reloaded
                    // entries.
                    observableOf(Result.ChangeFolder(action.fromPath.shared(false), it), Result.Success("delete_link_from_folder_success_message"))
                })
                .startWith(Result.Loading)
                .compose(RxLog.error(TAG_LOG, "Error while deleting current link."))
                .compose(genericErrorHandling())
    }

    /**
     * Delegates by the path's guid, so both overloads load the same way.
     */
    private fun retrieveItems(folderPath: FolderPath): Observable<List<Entry>> = retrieveItems(folderPath.guid())
    /**
     * The folder-items response is reduced to its entries and converted to an Observable, which
     * the callers flatMap or map into results.
     */
    private fun retrieveItems(guid: String): Observable<List<Entry>> = repository.getFolderItems(guid)
        .map { it.entries }
        .toObservable()

    /**
     * Applied last in each chain, so errors from any earlier step become one Result.Error through
     * ErrorToResult, and then the stream completes. The code is the SAPIException's code, or an
     * empty string for any other error.
     */
    private fun genericErrorHandling(): ObservableTransformer<Result, Result> =
        ObservableTransformer { upstream -> upstream.onErrorResumeNext(ErrorToResult) }

    /**
     * Returns a new set and leaves the receiver unchanged. For example, {a,b}.toggle(b) is {a} and
     * {a}.toggle(c) is {a,c}.
     */
    private fun <T> Set<T>.toggle(elem: T) = if (contains(elem)) {
        minus(setOf(elem))
    } else {
        plus(setOf(elem))
    }

    /**
     * Builds every new state with selectiveCopy from the previous one. isLoading is set only by
     * Loading. It is cleared by ChangeFolder, DisplayItems, Error, Success, DisplayLink and
     * HideLink.
     */
    override fun processResult(result: Result, modelState: ModelState): ModelState = when (result) {
        Result.Loading -> modelState.selectiveCopy(isLoading = true)
        is Result.ChangeFolder -> modelState.selectiveCopy(
            currentPath = result.path,
            entries = result.entries,
            isLoading = false,
            selectedFolderGuids = setOf(), selectedFilesGuids = setOf(), isMultiselect = false
        )
        is Result.DisplayItems -> modelState.selectiveCopy(
            entries = result.entries,
            isLoading = false,
            selectedFolderGuids = setOf(), selectedFilesGuids = setOf(), isMultiselect = false
        )
        is Result.NetworkStatusChanged ->
            modelState.selectiveCopy(isConnected = result.isConnected)
        is Result.Error -> modelState.selectiveCopy(isLoading = false).withErrorCode(result.errorCode)
        is Result.Success ->
            modelState.selectiveCopy(isLoading = false).withSuccessMessageKey(result.messageKey)
        is Result.ToggleFolderSelect -> modelState.selectiveCopy(selectedFolderGuids = modelState.selectedFolderGuids.toggle(result.folderGuid), isMultiselect = false)
        is Result.ToggleFileSelect -> modelState.selectiveCopy(selectedFilesGuids = modelState.selectedFilesGuids.toggle(result.fileGuid), isMultiselect = false)
        // isMultiselect is reset by every selection change. Only EnterMultiselect sets it to true.
        Result.DismissAllSelections -> modelState.selectiveCopy(selectedFolderGuids = emptySet(), selectedFilesGuids = emptySet(), isMultiselect = false)
        Result.SelectAll -> {
            // Selection is rebuilt from the entries currently held. Item contributes its guid and
            // FolderEntry its folderId, and other Entry kinds are ignored. For example, two items
            // and one folder give 2 file guids and 1 folder guid.
            val filesGuids = modelState.entries.filterIsInstance<Item>().map { it.guid }.toSet()
            val foldersGuids = modelState.entries.filterIsInstance<FolderEntry>().map { it.folderId }.toSet()

            modelState.selectiveCopy(selectedFolderGuids = foldersGuids, selectedFilesGuids = filesGuids, isMultiselect = false)
        }
        // Only the flag changes. The next selection toggle sets it back to false.
        Result.EnterMultiselect -> modelState.selectiveCopy(isMultiselect = true)
        is Result.DisplayLink -> modelState.selectiveCopy(link = result.link, isLoading = false)
        // Clears the link that DisplayLink set just before.
        Result.HideLink -> modelState.selectiveCopy(link = null, isLoading = false)
    }

    /**
     * Actions carry every value processAction needs, so processAction never reads the model state.
     */
    sealed class Action {
        class ShowFolder(val folderPath: FolderPath) : Action()
        class ShowFolderWithoutLoading(val folderPath: FolderPath) : Action()

        class CreateFolder(val fromPath: FolderPath, val folderName: String) : Action()

        /**
         * guid is the folder to delete; fromPath is the folder reloaded afterwards.
         */
        class DeleteFolder(val guid: String, val fromPath: FolderPath) : Action()

        class RenameFolder(val guid: String, val fromPath: FolderPath, val folderName: String) : Action()

        /**
         * Guids are held as strings and converted to Long when processAction builds the repository
         * call.
         */
        class RemoveFilesFromFolder(val fileGuids: Set<String>, val folderGuid: String) : Action()
        class MoveFilesToFolder(val fileGuids: Set<String>, val toFolderPath: FolderPath) : Action()
        class AddFilesToFolder(val fileGuids: Set<String>, val toFolderPath: FolderPath) : Action()
        class DeleteFile(val fileGuid: String, val folderGuid: String) : Action()

        /**
         * bwsForced is passed to repository.downloadFiles unchanged.
         */
        class DownloadFiles(val fileGuids: Set<String>, val bwsForced: Boolean) : Action()

        class NetworkStatusChanged(val isConnected: Boolean) : Action()

        class ToggleFileSelect(val fileGuid: String) : Action()
        class ToggleFolderSelect(val folderGuid: String) : Action()
        object DismissAllSelections : Action()
        object SelectAll : Action()
        class DeleteFiles(val fileGuids: Set<String>, val folderGuid: String) : Action()
        /**
         * folderGuids are deleted after fileGuids, and folderGuid is the folder reloaded at the
         * end.
         */
        class DeleteFilesAndFolders(val fileGuids: Set<String>, val folderGuids: Set<String>, val folderGuid: String) : Action()

        class ShareLink(val folderGuid: String) : Action()
        class ShareLinkCurrent(val fromPath: FolderPath, val folderGuid: String) : Action()
        class DeleteLink(val fromPath: FolderPath, val folderGuid: String) : Action()
        class DeleteLinkCurrent(val fromPath: FolderPath, val folderGuid: String) : Action()
        object EnterMultiselect : Action()
    }

    /**
     * Results are the only inputs processResult turns into state changes.
     */
    sealed class Result {
        /**
         * ChangeFolder replaces both path and entries, while DisplayItems replaces only entries.
         * Both clear selections and multiselect.
         */
        class ChangeFolder(val path: FolderPath, val entries: List<Entry>) : Result()
        class DisplayItems(val entries: List<Entry>) : Result()
        /**
         * The key is stored through withSuccessMessageKey.
         */
        class Success(val messageKey: String) : Result()
        /**
         * The code is stored through withErrorCode, and it may be empty for errors other than
         * SAPIException.
         */
        class Error(val errorCode: String) : Result()

        class NetworkStatusChanged(val isConnected: Boolean) : Result()

        class ToggleFileSelect(val fileGuid: String) : Result()
        class ToggleFolderSelect(val folderGuid: String) : Result()
        object DismissAllSelections : Result()
        object SelectAll : Result()
        object Loading : Result()
        object EnterMultiselect : Result()

        class DisplayLink(val link: String) : Result()
        object HideLink : Result()
    }

    companion object {
        /**
         * Tag passed to every RxLog call in this class.
         */
        val TAG_LOG: String = FoldersViewModel::class.java.simpleName
    }
}
