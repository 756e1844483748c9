/*
 * Runs the chats backup step from a database-present flag. With the native text database present,
 * it backs up the text database files through ChatsBackupMapper and turns that into an operation
 * result. Otherwise it returns a messages-not-present result at once.
 */
package com.gallavio.whatsapp.backup

import com.gallavio.whatsapp.restore.WhatsAppMediaRestoreInfo
import io.reactivex.Single
import io.reactivex.functions.Function

internal class ChatsPerformBackupFunction(val engine: WhatsAppChatsBackupEngine,
                                          val whatsAppMediaRestoreInfo: WhatsAppMediaRestoreInfo) : Function<Boolean, Single<WhatsAppChatsBackupOperationResult>> {

    @Throws(Exception::class)
    override fun apply(nativeTextDatabasePresent: Boolean): Single<WhatsAppChatsBackupOperationResult> {
        return if (nativeTextDatabasePresent) {
            engine.whatsAppFileSystemInfo.getTextDatabaseFiles()
                    .map(ChatsBackupMapper(this))
                    .map(ChatsBackupResultMapper)
        } else {
            Single.just(WhatsAppChatsBackupOperationResult.backupMessagesNotPresent())
        }
    }

}
