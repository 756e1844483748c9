package com.gallavio.whatsapp.restore

/**
 * How a WhatsApp restore (or one of its steps) ended.
 */
enum class RestoreResultState {
    Completed,
    Error
}
