package com.gallavio.whatsapp.backup

data class WhatsAppBackupOperationResult(val state: BackupResultState) {

    companion object {
        @JvmStatic
        fun completed() = WhatsAppBackupOperationResult(BackupResultState.Completed)

        /**
         * No native text database on the device: there are no messages to back up.
         */
        @JvmStatic
        fun backupMessagesNotPresent() = WhatsAppBackupOperationResult(BackupResultState.MessagesBackupNotPresent)

        @JvmStatic
        fun error() = WhatsAppBackupOperationResult(BackupResultState.Error)
    }
}
