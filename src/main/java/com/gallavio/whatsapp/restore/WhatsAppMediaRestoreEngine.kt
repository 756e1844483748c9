/*
 * Lists the server's media backups once, keyed by name, then walks the restore info's names and
 * downloads each file missing from the media folder. The work runs on an io thread. Any failure,
 * such as an IOException from the list or a download, becomes an Error result instead of an error
 * signal.
 */
package com.gallavio.whatsapp.restore

import com.gallavio.util.Log
import com.gallavio.whatsapp.WhatsAppBackupClient
import com.gallavio.whatsapp.WhatsAppFileSystemInfo
import com.gallavio.whatsapp.backup.WhatsAppBackupUploader
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * Downloads the media backups named in the restore info into the WhatsApp media folder. Files
 * already there are kept; a name the server does not hold is skipped.
 */
class WhatsAppMediaRestoreEngine(private val client: WhatsAppBackupClient,
                                 private val whatsAppFileSystemInfo: WhatsAppFileSystemInfo) : IWhatsAppMediaRestoreEngine {

    override fun performRestore(mediaRestoreInfo: WhatsAppMediaRestoreInfo): Single<WhatsAppRestoreOperationResult> =
            Single.fromCallable {
                // If two entries share a name, the one listed last is kept, because associateBy
                // overwrites earlier keys.
                val onServer = client.list()
                        .filter { it.type == WhatsAppBackupUploader.TYPE_MEDIA }
                        .associateBy { it.name }
                mediaRestoreInfo.fileNames.forEach { name ->
                    val destination = File(whatsAppFileSystemInfo.mediaFolder, name)
                    val entry = onServer[name]
                    when {
                        // An existing file wins even when the server holds an entry, so a restore
                        // never overwrites local media.
                        destination.exists() -> Unit
                        entry == null -> Log.info(TAG_LOG, "Media backup not found on server: $name")
                        else -> client.download(entry.id, destination)
                    }
                }
                // A failed download ends the loop early; files fetched before it stay on disk.
                WhatsAppRestoreOperationResult.completed()
            }
                    .onErrorReturn(WhatsAppRestoreErrorFunction)
                    .subscribeOn(Schedulers.io())

    companion object {
        private const val TAG_LOG = "WhatsAppMediaRestoreEngine"
    }
}
