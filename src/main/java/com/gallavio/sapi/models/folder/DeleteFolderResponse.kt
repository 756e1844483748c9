package com.gallavio.sapi.models.folder

import com.google.gson.annotations.SerializedName

/**
 * The ids of the deleted folders.
 */
data class DeleteFolderResponse(@SerializedName("deleted") val deleted: List<Long> = emptyList())
