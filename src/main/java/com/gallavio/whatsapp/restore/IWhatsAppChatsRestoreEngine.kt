/*
 * Restores the chats of one backup item and reports the media they refer to.
 */
package com.gallavio.whatsapp.restore

import com.gallavio.storage.Tuple
import io.reactivex.Single

interface IWhatsAppChatsRestoreEngine {

    fun performRestore(backupToRestore: Tuple): Single<WhatsAppChatsRestoreOperationResult>
}
