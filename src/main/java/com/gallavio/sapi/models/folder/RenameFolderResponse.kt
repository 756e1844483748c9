package com.gallavio.sapi.models.folder

import com.google.gson.annotations.SerializedName

/**
 * Holds the folder with its new name.
 */
data class RenameFolderResponse(@SerializedName("folder") val folder: Folder? = null)
