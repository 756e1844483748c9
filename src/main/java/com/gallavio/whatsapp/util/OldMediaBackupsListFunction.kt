package com.gallavio.whatsapp.util

import com.gallavio.whatsapp.restore.WhatsAppMediaRestoreInfo

import io.reactivex.Single

/**
 * If the OLD chats backup was found, we just have to build the media restore info.
 */
internal class OldMediaBackupsListFunction internal constructor(private val handler: WhatsAppOldBackupHandler)
    : io.reactivex.functions.Function<Boolean, Single<WhatsAppMediaRestoreInfo>> {
    override fun apply(exist: Boolean): Single<WhatsAppMediaRestoreInfo> {
        // A missing old backup yields empty media info rather than an error. Each mapper receives
        // this function instance.
        return if (!exist) Single.just(WhatsAppMediaRestoreInfo.noMediaToRestore()) else handler.getOldChatsBackupTuple()
                .map(OldChatsBackupTupleMapper(this))
                .map(OldBackupFileMapper(this))
                .flatMap(OldMediaRestoreInfoFlatMapper(this))
    }
}
