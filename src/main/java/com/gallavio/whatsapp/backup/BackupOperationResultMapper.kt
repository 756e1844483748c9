package com.gallavio.whatsapp.backup

import io.reactivex.functions.Function

/**
 * Maps the uploader's outcome (true when every file was sent) to the backup result.
 */
internal object BackupOperationResultMapper : Function<Boolean, WhatsAppBackupOperationResult> {

    override fun apply(uploaded: Boolean) =
            if (uploaded) WhatsAppBackupOperationResult.completed() else WhatsAppBackupOperationResult.error()
}
