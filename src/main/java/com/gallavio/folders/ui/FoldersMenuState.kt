package com.gallavio.folders.ui

/**
 * Which items of the folders screen's options menu are visible.
 */
data class FoldersMenuState(
    val searchFolder: Boolean = false,
    val createFolder: Boolean = false,
    val deleteFolder: Boolean = false,
    val renameFolder: Boolean = false,
    val enterMultiselect: Boolean = false,
    val shareLinkFolder: Boolean = false,
    val deleteLinkFolder: Boolean = false
)
