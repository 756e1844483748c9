package com.gallavio.folders.picker

import com.gallavio.folders.FolderPath
import com.gallavio.folders.FolderPathEntry
import com.gallavio.folders.FoldersViewRepository
import com.gallavio.folders.FoldersViewRepository.Entry
import com.gallavio.sapi.SAPIException
import com.gallavio.util.RxLog
import com.gallavio.util.viewmodel.ConcreteBaseViewModel

import io.reactivex.Observable

/**
 * Lists the subfolders of the folder being browsed in the folder picker. Intents become Actions
 * in processIntent, each Action becomes a stream of Results in processAction, and processResult
 * folds every Result into the ViewState in order.
 */
class FoldersPickerViewModel(
    val repository: FoldersViewRepository
) : ConcreteBaseViewModel<FoldersPickerViewModel.Intent, FoldersPickerViewModel.ViewState, FoldersPickerViewModel.Action, FoldersPickerViewModel.Result>() {

    /**
     * Loading until the root folder is listed.
     */
    override fun defaultState(): ViewState = ViewState(
        isLoading = true,
        entries = emptyList(),
        currentPath = FolderPath.EMPTY,
        errorMessage = null
    )

    /**
     * Intents relative to the current folder read it from the state at the moment they arrive.
     */
    override fun processIntent(intent: Intent, currentState: ViewState): Observable<Action> = when (intent) {
        is Intent.OpenFolder -> Observable.just(Action.ShowFolder(intent.folderPath))
        is Intent.OpenRootFolder -> Observable.just(Action.ShowRootFolder)
        is Intent.OpenSubFolder -> Observable.just(Action.ShowFolder(currentState.currentPath.pathToChildFolder(intent.folder)))
        is Intent.Back -> Observable.just(Action.ShowFolder(currentState.currentPath.pathToParent()))
        is Intent.CreateFolder -> Observable.just(Action.CreateFolder(currentState.currentPath, intent.folderName))
    }

    /**
     * Every chain starts with Loading and ends either with the listing or with one Error result,
     * so a failure never ends the state stream. Each is deferred, so a guid that is not a number
     * fails inside its own chain.
     */
    override fun processAction(action: Action): Observable<Result> = when (action) {
        is Action.ShowRootFolder -> Observable.defer {
            repository.getRootFolder()
                .map { FolderPath(FolderPath.Folder(it.folderId, it.name, it.isShared), true) }
                .flatMap { rootPath -> repository.getSubfolders(rootPath.guid()).map<Result> { Result.ChangeFolder(rootPath, it) } }
                .toObservable()
        }
            .startWith(Result.Loading)
            .compose(RxLog.error(TAG_LOG, "Error while showing root folder."))
            .onErrorReturn(::errorToResult)
        is Action.ShowFolder -> Observable.defer {
            repository.getSubfolders(action.folderPath.guid())
                .map<Result> { Result.ChangeFolder(action.folderPath, it) }
                .toObservable()
        }
            .startWith(Result.Loading)
            .compose(RxLog.error(TAG_LOG, "Error while showing folder."))
            .onErrorReturn(::errorToResult)
        is Action.CreateFolder -> Observable.defer {
            // The folder the new one was created in is listed again, so it shows up.
            repository.createFolder(action.folderName, action.fromPath.guid().toLong())
                .flatMap { repository.getSubfolders(action.fromPath.guid()) }
                .map<Result> { Result.ChangeFolder(action.fromPath, it) }
                .toObservable()
        }
            .startWith(Result.Loading)
            .compose(RxLog.error(TAG_LOG, "Error while creating folder."))
            .onErrorReturn(::errorToResult)
    }

    /**
     * The folder limits the server reports get their own messages; any other failure gets the
     * generic retry message.
     */
    private fun errorToResult(throwable: Throwable): Result = Result.Error(
        when ((throwable as? SAPIException)?.code) {
            "FOL-1015" -> "folder_max_depth_error_message"
            "FOL-1035" -> "folder_max_number_error_message"
            else -> "folder_something_went_wrong_please_try_again"
        }
    )

    /**
     * An error keeps the folder and its listing and only stops the spinner.
     */
    override fun processResult(result: Result, currentState: ViewState): ViewState = when (result) {
        is Result.Loading -> currentState.copy(isLoading = true, errorMessage = null)
        is Result.ChangeFolder -> ViewState(
            isLoading = false,
            entries = result.entries,
            currentPath = result.path,
            errorMessage = null
        )
        is Result.Error -> currentState.copy(isLoading = false, errorMessage = result.messageKey)
    }

    sealed class Intent {
        class OpenFolder(val folderPath: FolderPath) : Intent()
        object OpenRootFolder : Intent()
        class OpenSubFolder(val folder: FolderPathEntry) : Intent()
        object Back : Intent()
        class CreateFolder(val folderName: String) : Intent()
    }

    /**
     * errorMessage is a localization key, set only on the state that follows a failure.
     */
    data class ViewState(
        val isLoading: Boolean,
        val entries: List<Entry>,
        val currentPath: FolderPath,
        val errorMessage: String?
    )

    sealed class Action {
        object ShowRootFolder : Action()
        class ShowFolder(val folderPath: FolderPath) : Action()
        class CreateFolder(val fromPath: FolderPath, val folderName: String) : Action()
    }

    sealed class Result {
        object Loading : Result()
        class ChangeFolder(val path: FolderPath, val entries: List<Entry>) : Result()
        class Error(val messageKey: String) : Result()
    }

    companion object {
        val TAG_LOG: String = FoldersPickerViewModel::class.java.simpleName
    }
}
