/*
 * Restores the media files named in a WhatsAppMediaRestoreInfo.
 */
package com.gallavio.whatsapp.restore

import io.reactivex.Single

interface IWhatsAppMediaRestoreEngine {

    fun performRestore(mediaRestoreInfo: WhatsAppMediaRestoreInfo): Single<WhatsAppRestoreOperationResult>
}
