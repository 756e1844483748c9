package com.gallavio.sapi.models.media

import com.google.gson.annotations.SerializedName

/**
 * A media item as SAPI returns it.
 */
data class Item(
    @SerializedName("guid") val guid: Long = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("modificationdate") val modificationdate: Long = 0,
    @SerializedName("mediatype") val mediatype: String = "",
    @SerializedName("size") val size: Long = 0
)
