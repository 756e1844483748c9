/*
 * Issues the SAPI media requests through this client's SapiRestClient. The two page reads run on
 * the caller's thread and throw directly, while delete and download are deferred into a
 * Completable and a Single, so nothing is sent until subscription.
 */
package com.gallavio.sapi.client.media

import com.gallavio.client.configuration.Configuration
import com.gallavio.sapi.models.media.MediaItemsResponse
import com.gallavio.sapi.network.SapiRestClient
import com.google.gson.annotations.SerializedName

import io.reactivex.Completable
import io.reactivex.Single

/**
 * The SAPI media calls over OkHttp and Gson.
 */
class MediaClient(configuration: Configuration) : IMediaClient {

    private val client = SapiRestClient(configuration)

    /**
     * GET media with folderid, limit and offset, e.g. limit 50 and offset 100 ask for the third
     * page of 50.
     */
    override fun getMediaItemsInFolder(folderId: Long, limit: Long, offset: Long): MediaItemsResponse =
        client.get(
            "media", MediaItemsResponse::class.java,
            "folderid" to folderId.toString(), "limit" to limit.toString(), "offset" to offset.toString()
        )

    /**
     * The same path without folderid, so the page spans all the user's items.
     */
    override fun getMediaItems(limit: Long, offset: Long): MediaItemsResponse =
        client.get("media", MediaItemsResponse::class.java, "limit" to limit.toString(), "offset" to offset.toString())

    override fun deleteItems(itemIds: List<Long>): Completable = Completable.fromAction {
        // Sends {"ids":[..]} and reads no data back.
        client.post("media/delete", ItemIdsRequest(itemIds))
    }

    override fun downloadItem(itemId: Long): Single<ByteArray> = Single.fromCallable {
        // Emits the raw bytes; a failed or JSON answer becomes an error instead.
        client.download("media/content", "id" to itemId.toString())
    }

    private class ItemIdsRequest(@SerializedName("ids") val ids: List<Long>)
}
