package com.gallavio.folders

import com.gallavio.ui.CompositionRoot

import io.reactivex.Completable

/**
 * Moves the files to the server trash. Completes once the server has answered, so a listing
 * read afterwards no longer holds them.
 */
class LocalFileDeleteHandler : FileDeleteHandler {

    /**
     * The guids are read when subscribed, so a guid that is not a number fails the Completable.
     */
    override fun deleteFiles(fileGuids: Set<String>): Completable = Completable.defer {
        CompositionRoot.getMediaClient().deleteItems(fileGuids.map { it.toLong() })
    }
}
