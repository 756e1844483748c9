package com.gallavio.folders

import io.reactivex.Single

/**
 * Finds the items of a folder and of all its subfolders whose name matches a query.
 */
interface FoldersSearchProvider {

    fun searchRecursiveFolderItems(searchQuery: String, folderGuid: String): Single<List<FoldersViewRepository.Item>>

    /**
     * For screens that offer no search: every query finds nothing.
     */
    object NoSearchProvider : FoldersSearchProvider {
        override fun searchRecursiveFolderItems(searchQuery: String, folderGuid: String): Single<List<FoldersViewRepository.Item>> =
            Single.just(emptyList())
    }
}
