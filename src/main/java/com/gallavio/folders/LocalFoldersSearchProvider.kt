/*
 * Searches item names in the metadata tables of the gallery, files and music plugins, keeping only
 * items inside a given folder or any of its descendants. searchRecursiveFolderItems zips two
 * Singles. One resolves the folder guid to its luid and expands it through getDirectSubfolders
 * into the set of all descendant luids. The other runs performSearchQueryForPlugin per plugin and
 * turns rows into SearchItem via parseItems. Matches are filtered by folder membership and
 * stripped down to their Item.
 */
package com.gallavio.folders

import com.gallavio.client.controller.Controller
import com.gallavio.client.refreshable.RefreshablePlugin
import com.gallavio.client.refreshable.RefreshablePluginManager
import com.gallavio.client.source.Folders
import com.gallavio.storage.QueryFilter
import com.gallavio.storage.QueryResult
import com.gallavio.storage.Tuple
import com.gallavio.util.rx.RxCursors

import hu.akarnokd.rxjava2.operators.FlowableTransformers

import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.toObservable

import java.io.IOException

import kotlin.io.use

class LocalFoldersSearchProvider(
    val folders: Folders = Folders(),
    val plugins: List<RefreshablePlugin> = initPlugins()
) : FoldersSearchProvider {

    companion object {
        /**
         * Fetches the plugins from the Controller singleton; only called when the constructor's
         * default argument is used.
         */
        private fun initPlugins(): List<RefreshablePlugin> {
            return listOf(
                Controller.getInstance().refreshablePluginManager.getRefreshablePlugin(RefreshablePluginManager.GALLERY_PLUGIN_ID),
                Controller.getInstance().refreshablePluginManager.getRefreshablePlugin(RefreshablePluginManager.FILES_PLUGIN_ID),
                Controller.getInstance().refreshablePluginManager.getRefreshablePlugin(RefreshablePluginManager.MUSIC_PLUGIN_ID)
            )
        }
    }

    override fun searchRecursiveFolderItems(searchQuery: String, folderGuid: String): Single<List<FoldersViewRepository.Item>> {
        val subfoldersLuids = getSubfoldersLuids(folderGuid)
        val allFoldersItems = getAllFoldersItems(searchQuery)

        // The root luid itself is in the set, so direct children match too. For example, root 5
        // with children 7 and 9 gives {5,7,9}.
        return Singles.zip(subfoldersLuids, allFoldersItems) { set, searchItems ->
            searchItems.filter { set.contains(it.folderLuid) }.map { it.item }
        }
    }

    /**
     * expand emits each luid and then recursively emits the luids from getDirectSubfolders for it,
     * collecting the start folder plus every descendant.
     */
    private fun getSubfoldersLuids(folderGuid: String): Single<Set<Long>> {
        return getLuidFromGuid(folderGuid)
            .toFlowable()
            .compose(
                FlowableTransformers.expand {
                    getDirectSubfolders(it)
                }
            ).collectInto(mutableSetOf<Long>()) {set, id ->
                set.add(id)
            }
            .map { it.toSet() }
    }

    /**
     * flatMapSingle may finish plugins in any order, so item order across plugins is not fixed;
     * with no plugins the result is empty.
     */
    fun getAllFoldersItems(searchQuery: String): Single<List<SearchItem>> {
        return plugins
            .toObservable()
            .flatMapSingle { performSearchQueryForPlugin(searchQuery, it) }
            .reduce(emptyList()) { allItems, pluginItems ->
                allItems + pluginItems
            }
    }

    /**
     * The query runs when this is called, not on subscription, so an IOException is thrown to the
     * caller.
     */
    @Throws(IOException::class)
    fun getDirectSubfolders(luid: Long): Flowable<Long> {
        val table = folders.table

        //query directly subfolders
        val filter = table.createQueryFilter()
        filter.addValueFilter(table.getColIndexOrThrow("parent_id"), true, QueryFilter.EQUALS, luid)
        val result = table.query(filter)

        // Keys are copied into a list inside use because the cursor is closed once the block ends.
        val subfoldersLuids = result.use {
            val luids = mutableListOf<Long>()
            while (it.hasMoreElements()) {
                luids.add(it.nextElement().key as Long)
            }
            luids
        }

        return Flowable.fromIterable(subfoldersLuids)
    }

    @Throws(IOException::class)
    fun performSearchQueryForPlugin(searchName: String, plugin: RefreshablePlugin): Single<List<SearchItem>> {
        val metadataTable = plugin.metadataTable

        val filter = plugin.metadataTable.createQueryFilter()

        filter.addValueFilter(metadataTable.getColIndexOrThrow("name"), true, QueryFilter.LIKE, "%$searchName%")
        // Excludes rows with no parent folder, so parseItem can read parent_folder_id as a Long.
        filter.addValueFilter(metadataTable.getColIndexOrThrow("parent_folder_id"), true, QueryFilter.IS, "NOT NULL")

        val result = metadataTable.query(filter)

        return parseItems(result)
    }

    /**
     * Pairs an item with its parent folder luid so filtering can wait until the descendant set is
     * known.
     */
    data class SearchItem(val item: FoldersViewRepository.Item, val folderLuid: Long)

    fun getLuidFromGuid(guid: String): Single<Long> {
        /**
         * If the callable yields null, the Maybe completes empty and toSingle fails with
         * NoSuchElementException, failing the whole zip.
         */
        return Maybe.fromCallable {
            folders.retrieveFolderFromGuid(guid).id
        }.toSingle()
    }

    fun parseItems(queryResult: QueryResult): Single<List<SearchItem>> {
        return  RxCursors.consume(queryResult).map { parseItem(it) }.toList()
    }

    fun parseItem(tuple: Tuple): SearchItem {
        // Prefixes the guid, e.g. guid "abc" gives id "item_abc".
        val itemId = "item_" + tuple.getStringField(tuple.getColIndexOrThrow("guid"))
        val name = tuple.getStringField(tuple.getColIndexOrThrow("name"))
        val lastModified = tuple.getLongField(tuple.getColIndexOrThrow("last_modified"))
        val mediaType = tuple.getStringField(tuple.getColIndexOrThrow("media_type"))
        val guid = tuple.getStringField(tuple.getColIndexOrThrow("guid"))
        val size = tuple.getLongField(tuple.getColIndexOrThrow("size"))

        val item = FoldersViewRepository.Item(
            itemId,
            name,
            lastModified,
            mediaType,
            guid,
            size
        )

        // This value is what searchRecursiveFolderItems checks against the descendant luid set.
        val parentFolderId = tuple.getLongField(tuple.getColIndexOrThrow("parent_folder_id"))

        return SearchItem(item, parentFolderId)
    }

}
