package com.gallavio.whatsapp.ui

import com.gallavio.whatsapp.backup.BackupResultState
import com.gallavio.whatsapp.restore.RestoreResultState

/**
 * What the WhatsApp screen shows. backupResult and restoreResult are the outcomes of the last
 * actions, shown once and then cleared by setActionsAsCompleted.
 */
data class WhatsAppViewState(val isNativeBackupAvailable: Boolean,
                             val latestNativeBackupDate: Long?,
                             val backupResult: BackupResultState? = null,
                             val restoreResult: RestoreResultState? = null) {

    companion object {
        @JvmStatic
        fun initialState() = WhatsAppViewState(isNativeBackupAvailable = false, latestNativeBackupDate = null)

        @JvmStatic
        fun setActionsAsCompleted(state: WhatsAppViewState) = state.copy(backupResult = null, restoreResult = null)
    }
}
