/*
 * Maps each folder operation onto one SAPI request through this client's SapiRestClient. Reads are
 * GETs whose envelope data is a FoldersResponse or LinksResponse; changes are POSTs of small JSON
 * request objects. Each call is deferred inside Single.fromCallable or Completable.fromAction, so
 * nothing is sent until subscription, and an exception thrown by the request reaches the
 * subscriber as an error.
 */
package com.gallavio.sapi.client.folder

import com.gallavio.client.configuration.Configuration
import com.gallavio.folder.sapi.DeleteFolderRequest
import com.gallavio.sapi.models.folder.CreateFolderResponse
import com.gallavio.sapi.models.folder.DeleteFolderResponse
import com.gallavio.sapi.models.folder.Folder
import com.gallavio.sapi.models.folder.FoldersResponse
import com.gallavio.sapi.models.folder.LinksResponse
import com.gallavio.sapi.models.folder.RenameFolderResponse
import com.gallavio.sapi.network.SapiRestClient
import com.google.gson.annotations.SerializedName

import io.reactivex.Completable
import io.reactivex.Single

/**
 * The SAPI folder calls over OkHttp and Gson. Each call runs when subscribed, on the subscriber's
 * thread.
 */
class FolderClient(configuration: Configuration) : IFolderClient {

    /**
     * One per FolderClient; its OkHttp client is created lazily on the first request.
     */
    private val client = SapiRestClient(configuration)

    override fun listFolder(folderId: Long): Single<List<Folder>> = Single.fromCallable {
        // GET folders with parentid, e.g. folderId 42 sends parentid=42; only the folders list of
        // the answer is emitted.
        client.get("folders", FoldersResponse::class.java, "parentid" to folderId.toString()).folders
    }

    override fun getRootFolders(): Single<List<Folder>> = Single.fromCallable {
        client.get("folders/roots", FoldersResponse::class.java).folders
    }

    override fun getFolders(folderIds: List<Long>): Single<List<Folder>> = Single.fromCallable {
        // The ids are joined into one query value, e.g. [3, 7, 12] becomes ids=3,7,12; an empty
        // list sends an empty value.
        client.get("folders/get", FoldersResponse::class.java, "ids" to folderIds.joinToString(",")).folders
    }

    override fun createFolder(name: String, parentId: Long): Single<CreateFolderResponse> =
        Single.fromCallable {
            // Sends {"name":..,"parentid":..} and reads the envelope's data as
            // CreateFolderResponse.
            client.post("folders/create", CreateFolderRequest(name, parentId), CreateFolderResponse::class.java)
        }

    override fun renameFolder(folderId: Long, name: String): Single<RenameFolderResponse> =
        Single.fromCallable {
            client.post("folders/rename", RenameFolderRequest(folderId, name), RenameFolderResponse::class.java)
        }

    override fun deleteFolder(folderId: Long): Single<DeleteFolderResponse> = Single.fromCallable {
        // Sends {"id":..}; the answer lists the deleted ids as in deleteFolders.
        client.post("folders/delete", FolderIdRequest(folderId), DeleteFolderResponse::class.java)
    }

    override fun deleteFolders(folderIds: List<Long>): Single<DeleteFolderResponse> = Single.fromCallable {
        // One request for the whole list, answered in the same shape as a single delete.
        client.post("folders/deletemany", DeleteFolderRequest(folderIds), DeleteFolderResponse::class.java)
    }

    override fun addToFolder(itemIds: List<Long>, folderId: Long): Completable = Completable.fromAction {
        // This post reads no data, so the Completable completes unless the answer carries an
        // error; items [1, 2] into folder 5 send {"folderid":5,"items":[1,2]}.
        client.post("folders/items/add", FolderItemsRequest(folderId, itemIds))
    }

    override fun removeFromFolder(itemIds: List<Long>, folderId: Long): Completable = Completable.fromAction {
        client.post("folders/items/remove", FolderItemsRequest(folderId, itemIds))
    }

    override fun shareLink(folderId: Long): Single<String> = Single.fromCallable {
        // The envelope's data is one Link, and only its url is emitted.
        client.post("folders/link", FolderIdRequest(folderId), LinksResponse.Link::class.java).url
    }

    override fun deleteLinks(folderIds: List<Long>): Completable = Completable.fromAction {
        // Sends {"ids":[..]} and reads no data back.
        client.post("folders/links/delete", FolderIdsRequest(folderIds))
    }

    override fun getLinks(): Single<LinksResponse> = Single.fromCallable {
        // Emits the whole LinksResponse, one entry per folder that has a link.
        client.get("folders/links", LinksResponse::class.java)
    }

    private class CreateFolderRequest(
        @SerializedName("name") val name: String,
        @SerializedName("parentid") val parentId: Long
    )

    private class RenameFolderRequest(
        @SerializedName("id") val id: Long,
        @SerializedName("name") val name: String
    )

    private class FolderIdRequest(@SerializedName("id") val id: Long)

    private class FolderIdsRequest(@SerializedName("ids") val ids: List<Long>)

    private class FolderItemsRequest(
        @SerializedName("folderid") val folderId: Long,
        @SerializedName("items") val items: List<Long>
    )
}
