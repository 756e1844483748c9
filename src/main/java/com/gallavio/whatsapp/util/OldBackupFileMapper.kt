package com.gallavio.whatsapp.util

import com.gallavio.util.FileAdapter
import io.reactivex.functions.Function

/**
 * Only a valid chats backup gives a media list.
 */
internal class OldBackupFileMapper(private val function: OldMediaBackupsListFunction) : Function<FileAdapter, FileAdapter> {

    override fun apply(oldChatsBackup: FileAdapter): FileAdapter = WhatsAppBackupVerifier().verifyChatBackupFile(oldChatsBackup)
}
