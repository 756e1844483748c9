package com.gallavio.sapi.models.media

import com.google.gson.annotations.SerializedName

/**
 * One page of the items of a folder.
 */
data class MediaItemsResponse(@SerializedName("media") val media: List<Item> = emptyList())
