package com.gallavio.sapi.models.folder

import com.google.gson.annotations.SerializedName

/**
 * A folder as SAPI returns it. linkid is set while the folder has a share link.
 */
data class Folder(
    @SerializedName("id") val id: Long = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("date") val date: Long = 0,
    @SerializedName("linkid") val linkid: String? = null,
    @SerializedName("isroot") val isRoot: Boolean = false,
    @SerializedName("parentid") val parentid: Long? = null
)
