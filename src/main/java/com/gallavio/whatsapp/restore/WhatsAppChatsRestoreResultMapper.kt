package com.gallavio.whatsapp.restore

import io.reactivex.functions.Function

/**
 * The chats are in place; what is left to restore is the media listed in the backup.
 */
object WhatsAppChatsRestoreResultMapper : Function<WhatsAppMediaRestoreInfo, WhatsAppChatsRestoreOperationResult> {

    override fun apply(mediaRestoreInfo: WhatsAppMediaRestoreInfo) =
            WhatsAppChatsRestoreOperationResult(WhatsAppRestoreOperationResult.completed(), mediaRestoreInfo)
}
