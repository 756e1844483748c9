package com.gallavio.whatsapp.backup

import com.gallavio.util.Log
import com.gallavio.whatsapp.WhatsAppBackupClient

/**
 * Sends the backup files to the server: media files first, the chats backup last, so a chats
 * backup on the server always finds its media there.
 */
class WhatsAppBackupUploader(private val client: WhatsAppBackupClient) {

    /**
     * Returns true once every file is on the server; a failed upload throws.
     */
    fun uploadFile(backupFiles: WhatsAppBackupFiles): Boolean {
        backupFiles.mediaFiles.forEach { (name, file) -> client.upload(TYPE_MEDIA, name, file) }
        client.upload(TYPE_CHATS, backupFiles.chatsBackupFile.name, backupFiles.chatsBackupFile)
        Log.info(TAG_LOG, "Uploaded chats backup and ${backupFiles.mediaFiles.size} media files")
        return true
    }

    companion object {
        private const val TAG_LOG = "WhatsAppBackupUploader"
        const val TYPE_CHATS = "chats"
        const val TYPE_MEDIA = "media"
    }
}
