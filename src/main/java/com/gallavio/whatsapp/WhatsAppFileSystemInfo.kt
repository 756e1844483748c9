package com.gallavio.whatsapp

import io.reactivex.Completable
import io.reactivex.Single
import java.io.File
import java.io.IOException

/**
 * Files of the WhatsApp folder on the device's storage: its "Databases" folder holds the native
 * (local) backups of the chats, its "Media" folder the media files of the chats.
 */
class WhatsAppFileSystemInfo(whatsAppFolder: File) : IWhatsAppFileSystemInfo {

    val databaseFolder = File(whatsAppFolder, "Databases")

    val mediaFolder = File(whatsAppFolder, "Media")

    /**
     * The native text (messages) database files, oldest name first; empty when there are none.
     */
    fun getTextDatabaseFiles(): Single<List<File>> = Single.fromCallable {
        (databaseFolder.listFiles() ?: emptyArray())
                .filter { it.isFile && it.name.startsWith(TEXT_DATABASE_PREFIX) && it.name.contains(".db") }
                .sortedBy { it.name }
    }

    fun isTextDatabaseAvailable(): Single<Boolean> = getTextDatabaseFiles().map { it.isNotEmpty() }

    /**
     * Last modification time of the newest text database file; an error when there is none.
     */
    fun getLatestNativeBackupDate(): Single<Long> =
            isTextDatabaseAvailable().flatMap(LatestNativeBackupDateFunction(this))

    /**
     * Every file under the media folder, with its name relative to that folder ('/' separated).
     */
    fun getMediaFiles(): Map<String, File> =
            mediaFolder.walkTopDown()
                    .filter { it.isFile }
                    .associateBy { it.relativeTo(mediaFolder).invariantSeparatorsPath }

    override fun createWhatsAppDatabaseFolderIfNotExists(): Completable = Completable.fromAction {
        if (!databaseFolder.isDirectory && !databaseFolder.mkdirs()) {
            throw IOException("Cannot create WhatsApp database folder $databaseFolder")
        }
    }

    /**
     * Deletes the chat databases (the text database files); the others, such as wa.db, stay.
     */
    override fun deleteAllDatabases(): Completable = Completable.fromAction {
        getTextDatabaseFiles().blockingGet()
                .forEach {
                    if (!it.delete()) {
                        throw IOException("Cannot delete WhatsApp database $it")
                    }
                }
    }

    companion object {
        private const val TEXT_DATABASE_PREFIX = "msgstore"
    }
}
