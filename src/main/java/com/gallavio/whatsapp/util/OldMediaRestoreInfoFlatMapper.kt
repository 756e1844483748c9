/*
 * Turns a chats backup file into a Single that reads the zip's media list only when it is
 * subscribed.
 */
package com.gallavio.whatsapp.util

import com.gallavio.util.FileAdapter
import com.gallavio.whatsapp.restore.WhatsAppMediaRestoreInfo
import io.reactivex.Single
import io.reactivex.functions.Function
import java.io.File

/**
 * Reads the media list of the old chats backup.
 */
internal class OldMediaRestoreInfoFlatMapper(private val function: OldMediaBackupsListFunction)
    : Function<FileAdapter, Single<WhatsAppMediaRestoreInfo>> {

    /**
     * Because of fromCallable, a missing or unreadable zip becomes an error of the Single, not an
     * exception thrown here.
     */
    override fun apply(oldChatsBackup: FileAdapter): Single<WhatsAppMediaRestoreInfo> =
            Single.fromCallable { WhatsAppZipHandler.readMediaRestoreInfo(File(oldChatsBackup.path)) }
}
