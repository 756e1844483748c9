package com.gallavio.folders

import io.reactivex.Completable

/**
 * Deletes files, given their server guids.
 */
interface FileDeleteHandler {
    fun deleteFiles(fileGuids: Set<String>): Completable
}
