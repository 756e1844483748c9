/*
 * Turns a failed chats restore into a logged Error result with an empty media list. The media step
 * then has no files to fetch, and the stream ends without an error.
 */
package com.gallavio.whatsapp.restore

import com.gallavio.util.Log
import io.reactivex.functions.Function

object WhatsAppChatsRestoreErrorFunction : Function<Throwable, WhatsAppChatsRestoreOperationResult> {

    override fun apply(error: Throwable): WhatsAppChatsRestoreOperationResult {
        Log.error("WhatsAppChatsRestoreErrorFunction", "WhatsApp chats restore failed", error)
        return WhatsAppChatsRestoreOperationResult(WhatsAppRestoreOperationResult.error(),
                WhatsAppMediaRestoreInfo.noMediaToRestore())
    }
}
