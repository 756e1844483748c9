package com.gallavio.folders.ui

import com.gallavio.folders.FoldersViewRepository.Item

/**
 * The choices of a file row's menu. Each returns true when it handled the choice; by default none
 * is handled.
 */
abstract class FileEntryMenuCallback {
    open fun onMoveToFolderSelected(item: Item): Boolean = false
    open fun onRemoveFromFolderSelected(item: Item): Boolean = false
    open fun onDownloadSelected(item: Item): Boolean = false
    open fun onDeleteSelected(item: Item): Boolean = false
}
