package com.gallavio.folders.ui

import com.gallavio.folders.FolderPath
import com.gallavio.folders.FoldersViewRepository.Entry

/**
 * What the folders screen shows. shareLink, successMessageKey and errorCode are one-shot: they are
 * set for a single state and selectiveCopy drops the messages again.
 *
 * The default state shows the loading spinner until the first folder arrives, and assumes a
 * connection until the network observer says otherwise.
 */
data class ModelState(
    val currentPath: FolderPath = FolderPath.EMPTY,
    val entries: List<Entry> = emptyList(),
    val isLoading: Boolean = true,
    val isConnected: Boolean = true,
    val isMultiselect: Boolean = false,
    val selectedFilesGuids: Set<String> = emptySet(),
    val selectedFolderGuids: Set<String> = emptySet(),
    val shareLink: String? = null,
    val successMessageKey: String? = null,
    val errorCode: String? = null
) {

    /**
     * Multiselect is on when it was entered explicitly or while anything is selected.
     */
    val isMultiselectActive: Boolean
        get() = isMultiselect || selectedFilesGuids.isNotEmpty() || selectedFolderGuids.isNotEmpty()

    fun folderGuid(): String = currentPath.guid()

    fun hasParent(): Boolean = currentPath.hasParent()

    /**
     * A copy with the given fields changed and without the success and error messages, which
     * belong only to the state that carried them. The link is kept unless given.
     */
    fun selectiveCopy(
        currentPath: FolderPath = this.currentPath,
        entries: List<Entry> = this.entries,
        isLoading: Boolean = this.isLoading,
        selectedFolderGuids: Set<String> = this.selectedFolderGuids,
        selectedFilesGuids: Set<String> = this.selectedFilesGuids,
        isMultiselect: Boolean = this.isMultiselect,
        isConnected: Boolean = this.isConnected,
        link: String? = this.shareLink
    ): ModelState = copy(
        currentPath = currentPath,
        entries = entries,
        isLoading = isLoading,
        selectedFolderGuids = selectedFolderGuids,
        selectedFilesGuids = selectedFilesGuids,
        isMultiselect = isMultiselect,
        isConnected = isConnected,
        shareLink = link,
        successMessageKey = null,
        errorCode = null
    )

    fun withErrorCode(errorCode: String): ModelState = copy(errorCode = errorCode)

    fun withSuccessMessageKey(successMessageKey: String): ModelState = copy(successMessageKey = successMessageKey)
}
