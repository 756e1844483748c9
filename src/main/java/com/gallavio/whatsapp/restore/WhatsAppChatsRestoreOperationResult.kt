package com.gallavio.whatsapp.restore

/**
 * Result of the chats step, with the media the restored chats refer to.
 */
data class WhatsAppChatsRestoreOperationResult(val restoreResult: WhatsAppRestoreOperationResult,
                                               val mediaRestoreInfo: WhatsAppMediaRestoreInfo)
