/*
 * Wraps a built chats backup zip as a completed chats step result that carries that file.
 */
package com.gallavio.whatsapp.backup

import io.reactivex.functions.Function
import java.io.File

internal object ChatsBackupResultMapper : Function<File, WhatsAppChatsBackupOperationResult> {

    override fun apply(chatsBackupFile: File) =
            WhatsAppChatsBackupOperationResult(WhatsAppBackupOperationResult.completed(), chatsBackupFile)
}
