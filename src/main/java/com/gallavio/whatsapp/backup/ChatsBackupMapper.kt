package com.gallavio.whatsapp.backup

import io.reactivex.functions.Function
import java.io.File

/**
 * Zips the text database files, with the media list of the function, into the chats backup.
 */
internal class ChatsBackupMapper(private val function: ChatsPerformBackupFunction) : Function<List<File>, File> {

    override fun apply(textDatabaseFiles: List<File>): File =
            function.engine.whatsAppZipHandler.zipChatBackup(textDatabaseFiles, function.whatsAppMediaRestoreInfo)
}
