/*
 * Wraps the folder and media clients, two injected file handlers and a search provider into Rx
 * streams for a folder browser, mostly moving the network work onto the io scheduler. Server
 * folders and media items are mapped into FolderEntry and Item rows whose ids carry a "folder_" or
 * "item_" prefix, so both kinds can share one list. Most lists come back sorted newest first.
 * Batch folder deletion picks between one batch call and one call per folder, depending on the
 * server's sapi version.
 */
package com.gallavio.folders

import com.gallavio.client.controller.ServerCaps
import com.gallavio.sapi.client.folder.IFolderClient
import com.gallavio.sapi.client.media.IMediaClient
import com.gallavio.sapi.models.folder.CreateFolderResponse
import com.gallavio.sapi.models.folder.DeleteFolderResponse
import com.gallavio.sapi.models.folder.Folder
import com.gallavio.sapi.models.folder.RenameFolderResponse
import com.gallavio.util.Version
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.toObservable
import io.reactivex.schedulers.Schedulers

class FoldersViewRepository(
    private val searchProvider: FoldersSearchProvider,
    private val fileDeleteHandler: FileDeleteHandler,
    private val fileDownloadHandler: FileDownloadHandler,
    private val mediaClient: IMediaClient,
    private val folderClient: IFolderClient,
    private val serverCaps: ServerCaps,
    private var rootFolderNameProvider: () -> String = DefaultRootFolderNameProvider()
) {

    /**
     * Common shape for rows mixed in one list. The id prefix keeps a folder and an item with the
     * same number apart.
     */
    interface Entry {
        val id: String // {type}_{guid}
        val name: String
        val date: Long
    }

    data class Item(
        override val id: String,
        override val name: String,
        override val date: Long,
        val mediaType: String, // mediatype
        val guid: String, // item.guid
        val size: Long
    ) : Entry

    /**
     * For folders, the part of id after the prefix is the server folder id, which is also kept in
     * folderId.
     */
    data class FolderEntry(
        override val id: String,
        override val name: String,
        override val date: Long,
        val folderId: String,
        val isShared: Boolean = false
    ) : Entry

    data class FoldersModel(val entries: List<Entry>)

    /**
     * Search results are re-sorted here, newest first, whatever order the provider returns.
     */
    fun searchRecursiveFolderItems(searchQuery: String, folderGuid: String): Single<List<Item>> =
        searchProvider.searchRecursiveFolderItems(
            searchQuery,
            folderGuid
        ).map(::sortItems)

    /**
     * guid.toLong() runs when this method is called, not on subscribe, so a non-numeric guid
     * throws NumberFormatException straight to the caller.
     */
    fun performOnlineQueryForFolders(guid: String): Single<List<FolderEntry>> = folderClient
        .listFolder(guid.toLong())
        .subscribeOn(Schedulers.io())
        .map {
            it.map(::parseOnlineFolder)
        }

    // Requests pages of PAGE_SIZE items until a page comes back short, then joins them
    fun performOnlineQueryForItems(guid: String): Single<List<Item>> =
        Observable.range(0, Int.MAX_VALUE)
            .subscribeOn(Schedulers.io())
            .map { iteration ->
                mediaClient.getMediaItemsInFolder(
                    guid.toLong(),
                    PAGE_SIZE,
                    iteration * PAGE_SIZE
                )
            }
            .takeUntil { it.media.size < PAGE_SIZE }
            .map { it.media }
            .reduce(emptyList<com.gallavio.sapi.models.media.Item>()) { accumulated, page -> accumulated + page }
            .map {
                // With PAGE_SIZE 1000 and 2500 items, pages at offsets 0, 1000 and 2000 come back
                // with 1000, 1000 and 500 entries, and takeUntil stops after the 500. With exactly
                // 1000 items, one more empty page is fetched before stopping. Here guid.toLong()
                // runs inside map, so a bad guid reaches the subscriber as onError.
                it.map(::parseOnlineItem)
            }

    /**
     * A folder counts as shared when the server sends any non-null linkid.
     */
    private fun parseOnlineFolder(folder: Folder) = FolderEntry(
        id = "folder_${folder.id}",
        name = folder.name,
        date = folder.date,
        folderId = folder.id.toString(),
        isShared = folder.linkid != null
    )

    private fun parseOnlineItem(item: com.gallavio.sapi.models.media.Item) = Item(
        id = "item_${item.guid}",
        name = item.name,
        date = item.modificationdate,
        mediaType = item.mediatype,
        guid = item.guid.toString(),
        size = item.size
    )

    fun getSubfolders(guid: String): Single<List<FolderEntry>> =
        performOnlineQueryForFolders(guid).map(::sortFolders)

    /**
     * Both queries must succeed for zip to emit. Folders come first, then items, and each group is
     * sorted by date on its own.
     */
    fun getFolderItems(guid: String): Single<FoldersModel> =
        Singles.zip(
            performOnlineQueryForFolders(guid),
            performOnlineQueryForItems(guid)
        ) { folders, items ->
            FoldersModel(
                sortEntries(folders) + sortEntries(items)
            )
        }

    /**
     * Only the first root folder is taken; firstOrError signals NoSuchElementException when none
     * has isRoot. Its server name is always replaced by the provider's value.
     */
    fun getRootFolder(): Single<FolderEntry> =
        folderClient.rootFolders.subscribeOn(Schedulers.io())
            .flatMapObservable(List<Folder>::toObservable)
            .filter { folder ->
                folder.isRoot
            }
            .map(::parseOnlineFolder)
            .map { folder ->
                folder.copy(name = rootFolderNameProvider.invoke())
            }
            .firstOrError()

    /**
     * Sorting on the negated date puts the largest, newest timestamp first. For example, dates 5,
     * 9, 7 come out as 9, 7, 5.
     */
    fun sortItems(items: List<Item>) = items.sortedBy { -it.date }

    fun sortFolders(folders: List<FolderEntry>) = folders.sortedBy { -it.date }

    fun sortEntries(entries: List<Entry>) = entries.sortedBy { -it.date }

    fun createFolder(folderName: String, parentFolderId: Long): Single<CreateFolderResponse> {
        return folderClient.createFolder(folderName, parentFolderId)
            .subscribeOn(Schedulers.io())
    }

    fun deleteFolder(folderId: Long): Single<DeleteFolderResponse> {
        return folderClient.deleteFolder(folderId)
            .subscribeOn(Schedulers.io())
    }

    /**
     * The batch call is used only when the server passes the version check below. Otherwise
     * folders are deleted one by one in list order. The first failure ends the stream, so later
     * folders are left untouched. An empty list completes without any request.
     */
    fun deleteFolders(folderIds: List<Long>): Completable {
        return if (hasServerNewDeleteSapi()) {
            folderClient.deleteFolders(folderIds)
                .subscribeOn(Schedulers.io())
                .ignoreElement()
        } else {
            folderIds.toObservable()
                .concatMapSingle { deleteFolder(it) }
                .ignoreElements()
                .subscribeOn(Schedulers.io())
        }
    }

    fun renameFolder(folderId: Long, folderName: String): Single<RenameFolderResponse> {
        return folderClient.renameFolder(folderId, folderName)
            .subscribeOn(Schedulers.io())
    }

    fun removeFilesFromFolder(fileIds: List<Long>, folderId: Long): Completable {
        return folderClient.removeFromFolder(fileIds, folderId)
            .subscribeOn(Schedulers.io())
    }

    fun moveFilesToFolder(fileGuids: List<Long>, folderId: Long): Completable {
        return folderClient.addToFolder(fileGuids, folderId)
            .subscribeOn(Schedulers.io())
    }

    fun deleteFiles(fileGuids: Set<String>): Completable {
        return fileDeleteHandler.deleteFiles(fileGuids)
            .subscribeOn(Schedulers.io())
    }

    fun downloadFiles(fileGuids: Set<String>, bwsForced: Boolean): Completable {
        return fileDownloadHandler.downloadFiles(fileGuids, bwsForced)
            .subscribeOn(Schedulers.io())
    }

    fun getLink(folderGuid: String): Single<String> {
        return folderClient.shareLink(folderGuid.toLong()).subscribeOn(Schedulers.io())
    }

    fun deleteLink(folderGuid: String): Completable {
        return folderClient.deleteLinks(listOf(folderGuid.toLong())).subscribeOn(Schedulers.io())
    }

    /**
     * An empty link list short-circuits to an empty result instead of calling getFolders with no
     * ids.
     */
    fun getLinkedFolders(): Single<List<FolderEntry>> {
        return folderClient.getLinks()
            .map { response -> response.links }
            .map { links -> links.map { it.id } }
            .flatMap {
                if (it.isNotEmpty()) folderClient.getFolders(it)
                else Single.just(listOf())
            }
            .map { it.map(::parseOnlineFolder) }
            .subscribeOn(Schedulers.io())
    }

    /**
     * An empty server response makes first() throw, and that reaches the subscriber as an error.
     */
    fun getFolder(folderGuid: String): Single<FolderEntry> {
        return folderClient.getFolders(listOf(folderGuid.toLong()))
            .map { it.first() }
            .map(::parseOnlineFolder)
            .subscribeOn(Schedulers.io())
    }

    private fun hasServerNewDeleteSapi(): Boolean {
        val serverApiVersion = serverCaps.sapiVersion
        val minSoftDeleteApiVersionV24 = Version.fromString(NEW_FOLDERS_SOFT_DELETE_API_V24)
        val minSoftDeleteApiVersionV25 = Version.fromString(NEW_FOLDERS_SOFT_DELETE_API_V25)
        return (serverApiVersion >= minSoftDeleteApiVersionV24 &&
                serverApiVersion < Version.fromString("25.0.0.0")) ||
                serverApiVersion >= minSoftDeleteApiVersionV25
    }

    companion object {
        val TAG_LOG: String = FoldersViewRepository::class.java.simpleName
        /**
         * Page size for item paging. It is also the short-page threshold that ends the loop in
         * performOnlineQueryForItems.
         */
        var PAGE_SIZE: Long = 1000
            private set
        private const val NEW_FOLDERS_SOFT_DELETE_API_V24 = "24.0.0.12"
        private const val NEW_FOLDERS_SOFT_DELETE_API_V25 = "25.0.0.3"
        private const val NEW_SAVE_LINK = "24.1.0"
    }
}
