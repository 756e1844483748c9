package com.gallavio.whatsapp.backup

import java.io.File

/**
 * Result of the chats step; chatsBackupFile is the built backup zip, null when none was built.
 */
data class WhatsAppChatsBackupOperationResult(val operationResult: WhatsAppBackupOperationResult,
                                              val chatsBackupFile: File?) {

    companion object {
        @JvmStatic
        fun backupMessagesNotPresent() =
                WhatsAppChatsBackupOperationResult(WhatsAppBackupOperationResult.backupMessagesNotPresent(), null)
    }
}
