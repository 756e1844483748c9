/*
 * Starts the backup chain. If the native text database is present, it loads the old media backups
 * list and continues through OldMediaBackupsFlatMapper; otherwise it returns a
 * messages-not-present result.
 */
package com.gallavio.whatsapp.backup

import io.reactivex.Single
import io.reactivex.functions.Function

internal class PerformBackupFunction(val engine: WhatsAppBackupEngine) : Function<Boolean, Single<WhatsAppBackupOperationResult>> {

    @Throws(Exception::class)
    override fun apply(nativeTextDatabasePresent: Boolean): Single<WhatsAppBackupOperationResult> {
        return if (nativeTextDatabasePresent) {
            engine.whatsAppOldBackupHandler.oldMediaBackupsList.flatMap(OldMediaBackupsFlatMapper(this))
        } else {
            Single.just(WhatsAppBackupOperationResult.backupMessagesNotPresent())
        }
    }

}
