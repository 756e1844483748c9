package com.gallavio.folders

import android.os.Environment

import com.gallavio.client.source.metadata.MediaMetadataUtils
import com.gallavio.platform.PlatformFactory
import com.gallavio.ui.CompositionRoot
import com.gallavio.util.Log

import io.reactivex.Completable
import io.reactivex.Observable

import java.io.File

/**
 * Saves the files into the app's Download folder on the device (its internal files folder when
 * there is no external storage), one file per guid named after its item. Completes when all are
 * saved; the first failure ends it.
 */
class LocalFileDownloadHandler : FileDownloadHandler {

    /**
     * bwsForced is not read: the bandwidth saver question was already settled by the screen
     * before asking for the download.
     */
    override fun downloadFiles(fileGuids: Set<String>, bwsForced: Boolean): Completable =
        Observable.fromIterable(fileGuids)
            .concatMapCompletable { guid ->
                Completable.defer {
                    CompositionRoot.getMediaClient().downloadItem(guid.toLong())
                        .doOnSuccess { content ->
                            val file = File(downloadFolder(), itemName(guid))
                            file.writeBytes(content)
                            Log.debug(TAG_LOG, "Downloaded item $guid to ${file.path}")
                        }
                        .ignoreElement()
                }
            }

    /**
     * The item's name in the device's copy of the user's items; its guid while it is not there.
     */
    private fun itemName(guid: String): String = LocalFoldersSearchProvider().plugins.asSequence()
        .mapNotNull { MediaMetadataUtils.getItemFromGuid(guid.toLong(), it.metadataTable) }
        .map { it.getStringField(it.getColIndexOrThrow(MediaMetadataUtils.NAME)) }
        .firstOrNull() ?: guid

    private fun downloadFolder(): File {
        val context = PlatformFactory.getContext()
        val folder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            ?: File(context.filesDir, Environment.DIRECTORY_DOWNLOADS)
        folder.mkdirs()
        return folder
    }

    companion object {
        val TAG_LOG: String = LocalFileDownloadHandler::class.java.simpleName
    }
}
