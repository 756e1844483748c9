package com.gallavio.whatsapp.util

import android.net.Uri
import com.gallavio.client.source.metadata.MediaMetadataUtils
import com.gallavio.storage.Tuple
import com.gallavio.whatsapp.WhatsAppBackupClient
import java.io.File
import java.io.IOException

/**
 * Brings a backup item (a row of a metadata table, see MediaMetadataUtils) to the device. An item
 * whose file is already on the device is returned as it is; otherwise its content is downloaded,
 * by its server id (guid), into the download folder and the row's item_path is set to the file.
 */
class WhatsAppBackupDownloader(private val client: WhatsAppBackupClient,
                               private val downloadFolder: File) {

    @Throws(IOException::class)
    fun downloadBackupFile(backupTuple: Tuple): Tuple {
        val pathColumn = backupTuple.getColIndexOrThrow(MediaMetadataUtils.ITEM_PATH)
        if (MediaMetadataUtils.isLocalItem(backupTuple) && File(Uri.parse(backupTuple.getStringField(pathColumn)).path ?: "").isFile) {
            return backupTuple
        }
        val id = MediaMetadataUtils.getItemGuid(backupTuple)?.toLongOrNull()
                ?: throw IOException("WhatsApp backup item is neither on the device nor on the cloud")
        val destination = File(downloadFolder, "whatsapp_backup_$id.zip")
        client.download(id, destination)
        backupTuple.setField(pathColumn, Uri.fromFile(destination).toString())
        return backupTuple
    }
}
