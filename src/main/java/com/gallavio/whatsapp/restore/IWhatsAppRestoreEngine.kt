package com.gallavio.whatsapp.restore

import com.gallavio.storage.Tuple
import io.reactivex.Single

interface IWhatsAppRestoreEngine {

    /**
     * Restores the chats backup item described by backupToRestore, then its media.
     */
    fun performRestore(backupToRestore: Tuple): Single<WhatsAppRestoreOperationResult>
}
