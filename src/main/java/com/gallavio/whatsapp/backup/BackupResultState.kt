package com.gallavio.whatsapp.backup

/**
 * How a WhatsApp backup (or one of its steps) ended.
 */
enum class BackupResultState {
    Completed,
    MessagesBackupNotPresent,
    Error
}
