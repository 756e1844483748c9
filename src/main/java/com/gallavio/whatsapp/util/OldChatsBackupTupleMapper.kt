package com.gallavio.whatsapp.util

import com.gallavio.util.FileAdapter
import com.gallavio.whatsapp.WhatsAppBackupClient
import io.reactivex.functions.Function
import java.io.File

/**
 * Takes the local copy of the old chats backup (the server entry, the downloaded file).
 */
internal class OldChatsBackupTupleMapper(private val function: OldMediaBackupsListFunction)
    : Function<Pair<WhatsAppBackupClient.Entry, File>, FileAdapter> {

    override fun apply(oldChatsBackup: Pair<WhatsAppBackupClient.Entry, File>): FileAdapter =
            FileAdapter(oldChatsBackup.second.path)
}
