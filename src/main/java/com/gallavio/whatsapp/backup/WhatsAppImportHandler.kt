package com.gallavio.whatsapp.backup

import io.reactivex.Single
import java.io.File

/**
 * Gathers the chats backup and the media files into the set of files that becomes part of the
 * user's cloud.
 */
class WhatsAppImportHandler {

    fun importIntoDigitalLife(chatsBackupFile: File?, mediaBackupFiles: Map<String, File>): Single<WhatsAppBackupFiles> =
            Single.fromCallable {
                val chats = requireNotNull(chatsBackupFile) { "No chats backup file to import" }
                WhatsAppBackupFiles(chats, mediaBackupFiles.filterValues { it.isFile })
            }
}
