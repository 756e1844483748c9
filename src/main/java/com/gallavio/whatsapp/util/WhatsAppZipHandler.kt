package com.gallavio.whatsapp.util

import com.gallavio.util.FileAdapter
import com.gallavio.whatsapp.WhatsAppFileSystemInfo
import com.gallavio.whatsapp.restore.WhatsAppMediaRestoreInfo
import io.reactivex.Single
import java.io.File
import java.nio.file.attribute.FileTime
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

/**
 * Writes and reads the chats backup zip: the text database files under "Databases/" and the list
 * of the media the chats refer to in "media.txt", one name per line.
 */
class WhatsAppZipHandler(private val whatsAppFileSystemInfo: WhatsAppFileSystemInfo,
                         private val workFolder: File) {

    /**
     * Builds the chats backup zip in the work folder, replacing an earlier one.
     */
    fun zipChatBackup(textDatabaseFiles: List<File>, mediaRestoreInfo: WhatsAppMediaRestoreInfo): File {
        workFolder.mkdirs()
        val zip = File(workFolder, CHATS_BACKUP_NAME)
        ZipOutputStream(zip.outputStream()).use { out ->
            textDatabaseFiles.forEach { file ->
                out.putNextEntry(ZipEntry(DATABASES_DIR + file.name)
                        .setLastModifiedTime(FileTime.fromMillis(file.lastModified())))
                file.inputStream().use { it.copyTo(out) }
                out.closeEntry()
            }
            out.putNextEntry(ZipEntry(MEDIA_LIST_ENTRY))
            out.write(mediaRestoreInfo.fileNames.joinToString("\n").toByteArray(Charsets.UTF_8))
            out.closeEntry()
        }
        return zip
    }

    /**
     * Extracts the databases of the backup into the WhatsApp database folder, keeping their times,
     * and gives the media the restored chats refer to.
     */
    fun unzipChatBackup(chatsBackupFile: FileAdapter): Single<WhatsAppMediaRestoreInfo> = Single.fromCallable {
        ZipFile(chatsBackupFile.path).use { zip ->
            zip.entries().asSequence()
                    .filter { !it.isDirectory && it.name.startsWith(DATABASES_DIR) }
                    .forEach { entry ->
                        // Only the file name is kept, so no entry can write outside the folder.
                        val target = File(whatsAppFileSystemInfo.databaseFolder, File(entry.name).name)
                        zip.getInputStream(entry).use { input -> target.outputStream().use { input.copyTo(it) } }
                        target.setLastModified(entry.lastModifiedTime.toMillis())
                    }
        }
        readMediaRestoreInfo(File(chatsBackupFile.path))
    }

    companion object {
        const val CHATS_BACKUP_NAME = "whatsapp_chats_backup.zip"
        internal const val DATABASES_DIR = "Databases/"
        private const val MEDIA_LIST_ENTRY = "media.txt"

        /**
         * The media list of a chats backup zip; none when the zip has no list.
         */
        internal fun readMediaRestoreInfo(chatsBackupFile: File): WhatsAppMediaRestoreInfo =
                ZipFile(chatsBackupFile).use { zip ->
                    val entry = zip.getEntry(MEDIA_LIST_ENTRY) ?: return WhatsAppMediaRestoreInfo.noMediaToRestore()
                    val names = zip.getInputStream(entry).use { it.readBytes().toString(Charsets.UTF_8) }
                            .lines()
                            .filter { it.isNotBlank() }
                    WhatsAppMediaRestoreInfo(names)
                }
    }
}
