package com.gallavio.whatsapp.util

import com.gallavio.util.Log
import com.gallavio.whatsapp.WhatsAppBackupClient
import com.gallavio.whatsapp.backup.WhatsAppBackupFiles
import com.gallavio.whatsapp.backup.WhatsAppBackupUploader
import com.gallavio.whatsapp.restore.WhatsAppMediaRestoreInfo
import io.reactivex.Single
import java.io.File

/**
 * The backup already on the server: the media it holds, and its removal when a new backup
 * replaces it.
 */
class WhatsAppOldBackupHandler(private val client: WhatsAppBackupClient,
                               private val workFolder: File) {

    /**
     * The media listed in the chats backup on the server; none when there is no such backup.
     */
    val oldMediaBackupsList: Single<WhatsAppMediaRestoreInfo>
        get() = Single.fromCallable { latestChatsBackup() != null }
                .flatMap(OldMediaBackupsListFunction(this))

    /**
     * The newest chats backup on the server, downloaded into the work folder.
     */
    fun getOldChatsBackupTuple(): Single<Pair<WhatsAppBackupClient.Entry, File>> = Single.fromCallable {
        val entry = latestChatsBackup() ?: throw IllegalStateException("No old WhatsApp chats backup on the server")
        val file = File(workFolder, OLD_CHATS_BACKUP_NAME)
        client.download(entry.id, file)
        Pair(entry, file)
    }

    /**
     * Deletes the old chats backups and the media backups the new backup no longer has; media
     * backups still on the server and listed in the old backup are not sent again.
     */
    fun deleteOldBackupsIfNeeded(backupFiles: WhatsAppBackupFiles, oldMediaBackups: WhatsAppMediaRestoreInfo): WhatsAppBackupFiles {
        val onServer = client.list()
        val mediaOnServer = onServer.filter { it.type == WhatsAppBackupUploader.TYPE_MEDIA }
        onServer.filter { it.type == WhatsAppBackupUploader.TYPE_CHATS }
                .plus(mediaOnServer.filter { it.name !in backupFiles.mediaFiles })
                .forEach { client.delete(it.id) }

        val alreadyBackedUp = mediaOnServer.map { it.name }.toSet().intersect(oldMediaBackups.fileNames.toSet())
        Log.debug(TAG_LOG, "${alreadyBackedUp.size} media files already backed up")
        return backupFiles.copy(mediaFiles = backupFiles.mediaFiles.filterKeys { it !in alreadyBackedUp })
    }

    private fun latestChatsBackup(): WhatsAppBackupClient.Entry? =
            client.list().filter { it.type == WhatsAppBackupUploader.TYPE_CHATS }.maxByOrNull { it.date }

    companion object {
        private const val TAG_LOG = "WhatsAppOldBackupHandler"
        private const val OLD_CHATS_BACKUP_NAME = "whatsapp_old_chats_backup.zip"
    }
}
