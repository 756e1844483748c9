package com.gallavio.sapi.models.folder

import com.google.gson.annotations.SerializedName

/**
 * The folders that have a share link; each link's id is its folder's id.
 */
data class LinksResponse(@SerializedName("links") val links: List<Link> = emptyList()) {

    data class Link(
        @SerializedName("id") val id: Long = 0,
        @SerializedName("url") val url: String = ""
    )
}
