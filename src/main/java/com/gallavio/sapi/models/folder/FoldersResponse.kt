/*
 * Holds the folder list that the SAPI folder listings return as data.
 */
package com.gallavio.sapi.models.folder

import com.google.gson.annotations.SerializedName

data class FoldersResponse(@SerializedName("folders") val folders: List<Folder> = emptyList())
