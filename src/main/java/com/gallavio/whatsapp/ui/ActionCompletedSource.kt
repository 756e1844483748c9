package com.gallavio.whatsapp.ui

/**
 * Gives SetActionsCompletedFunction the state to mark as completed.
 */
interface ActionCompletedSource {
    val latestViewState: WhatsAppViewState
}
