package com.gallavio.folders.ui

import com.gallavio.folders.FolderIntent
import com.gallavio.util.viewmodel.ViewModelProxy

/**
 * Keeps one FoldersViewModel across the folders screen's restarts and configuration changes.
 */
class FoldersViewModelProxy : ViewModelProxy<FolderIntent, ModelState, FoldersViewModel>() {

    val latestState: ModelState?
        get() = latest

    /**
     * The latest state handed to the screen, kept across its restarts.
     */
    @Volatile
    var renderedState: ModelState? = null
}
