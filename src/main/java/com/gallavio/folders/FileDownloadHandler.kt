package com.gallavio.folders

import io.reactivex.Completable

/**
 * Downloads files to the device, given their server guids. bwsForced tells that the user already
 * accepted the bandwidth saver warning for this download.
 */
interface FileDownloadHandler {
    fun downloadFiles(fileGuids: Set<String>, bwsForced: Boolean): Completable
}
