package com.gallavio.sapi.models.folder

import com.google.gson.annotations.SerializedName

/**
 * Holds the folder just created.
 */
data class CreateFolderResponse(@SerializedName("folder") val folder: Folder? = null)
