package com.gallavio.whatsapp.backup

import com.gallavio.util.Log
import com.gallavio.whatsapp.WhatsAppFileSystemInfo
import com.gallavio.whatsapp.restore.WhatsAppMediaRestoreInfo
import com.gallavio.whatsapp.util.WhatsAppOldBackupHandler
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * Backs up the WhatsApp chats and media to the server: reads the media of the previous backup,
 * builds the chats backup zip, replaces the previous backup and uploads the new files.
 */
class WhatsAppBackupEngine(private val whatsAppFileSystemInfo: WhatsAppFileSystemInfo,
                           val whatsAppOldBackupHandler: WhatsAppOldBackupHandler,
                           val chatsBackupEngine: WhatsAppChatsBackupEngine,
                           val whatsAppImportHandler: WhatsAppImportHandler,
                           val whatsAppBackupUploader: WhatsAppBackupUploader) {

    /**
     * Never signals an error: a failure becomes an Error result.
     */
    fun performBackup(): Single<WhatsAppBackupOperationResult> =
            whatsAppFileSystemInfo.isTextDatabaseAvailable()
                    .flatMap(PerformBackupFunction(this))
                    .onErrorReturn { e ->
                        Log.error(TAG_LOG, "WhatsApp backup failed", e)
                        WhatsAppBackupOperationResult.error()
                    }
                    .subscribeOn(Schedulers.io())

    /**
     * The media step: every media file now in the WhatsApp media folder belongs to the backup.
     */
    internal fun performMediaBackup(): Single<WhatsAppMediaBackupOperationResult> =
            Single.fromCallable {
                WhatsAppMediaBackupOperationResult(WhatsAppBackupOperationResult.completed(),
                        whatsAppFileSystemInfo.getMediaFiles())
            }

    fun generateMediaRestoreInfo(mediaBackupFiles: Map<String, File>): WhatsAppMediaRestoreInfo =
            WhatsAppMediaRestoreInfo(mediaBackupFiles.keys.sorted())

    companion object {
        private const val TAG_LOG = "WhatsAppBackupEngine"
    }
}
