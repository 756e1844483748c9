package com.gallavio.whatsapp.backup

import com.gallavio.whatsapp.restore.WhatsAppMediaRestoreInfo
import io.reactivex.Single
import io.reactivex.functions.Function

/**
 * With the media of the previous backup known, runs the media step and then the rest of the
 * backup.
 */
internal class OldMediaBackupsFlatMapper(private val function: PerformBackupFunction)
    : Function<WhatsAppMediaRestoreInfo, Single<WhatsAppBackupOperationResult>> {

    override fun apply(oldMediaBackups: WhatsAppMediaRestoreInfo): Single<WhatsAppBackupOperationResult> =
            function.engine.performMediaBackup()
                    .flatMap(InternalPerformBackupFunction(function.engine, oldMediaBackups))
}
