package com.gallavio.whatsapp.ui

/**
 * What the WhatsApp screen asks for.
 */
sealed class WhatsAppViewIntent {
    /** Read whether a native backup exists and its date. */
    object ReadLastModificationDate : WhatsAppViewIntent()

    /** The screen has shown the outcome of the last backup or restore. */
    object SetActionsCompleted : WhatsAppViewIntent()
}
