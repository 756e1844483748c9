package com.gallavio.folders.ui

import com.gallavio.folders.FoldersViewRepository.FolderEntry

/**
 * The choices of a folder row's menu. Each returns true when it handled the choice.
 */
interface FolderEntryMenuCallback {
    fun onDeleteFolderSelected(entry: FolderEntry): Boolean
    fun onRenameFolderSelected(entry: FolderEntry): Boolean
    fun onShareLinkFolderSelected(entry: FolderEntry): Boolean
    fun onDeleteLinkFolderSelected(entry: FolderEntry): Boolean

    /**
     * False hides the share-link choice.
     */
    fun isShareLinkFolderEnabled(): Boolean
}
