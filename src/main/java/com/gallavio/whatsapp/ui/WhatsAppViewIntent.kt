package com.gallavio.whatsapp.ui

/**
 * What the WhatsApp screen asks for.
 */
sealed class WhatsAppViewIntent {
    /** Read whether a native backup exists and its date. */
    object ReadLastModificationDate : WhatsAppViewIntent()

    /** The screen has shown the outcome of the last backup or restore. */
    object SetActionsCompleted : WhatsAppViewIntent()

    /** Back up the chats and media to the server. */
    object Backup : WhatsAppViewIntent()

    /** Restore the latest chats backup on the server, with its media. */
    object Restore : WhatsAppViewIntent()
}
