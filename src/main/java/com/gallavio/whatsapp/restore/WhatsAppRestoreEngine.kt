/*
 * Runs the chat restore first and continues to the media restore only when it is needed. A failed
 * chat restore, or one with no media file names, ends with the chat restore result. Otherwise the
 * media engine's result is emitted, and any error becomes a result through
 * WhatsAppRestoreErrorFunction.
 */
package com.gallavio.whatsapp.restore

import com.gallavio.storage.Tuple

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class WhatsAppRestoreEngine(private val whatsAppChatsRestoreEngine: IWhatsAppChatsRestoreEngine,
                            private val whatsAppMediaRestoreEngine: IWhatsAppMediaRestoreEngine): IWhatsAppRestoreEngine {

    override fun performRestore(backupToRestore: Tuple): Single<WhatsAppRestoreOperationResult> {
        return whatsAppChatsRestoreEngine.performRestore(backupToRestore)
                .flatMap { chatResult ->
                    when {
                        // The error state is checked first, so media is never restored after a
                        // failed chat restore, even when file names are listed.
                        chatResult.restoreResult.state == RestoreResultState.Error -> Single.just(chatResult.restoreResult)
                        chatResult.mediaRestoreInfo.fileNames.isEmpty() -> Single.just(chatResult.restoreResult)
                        else -> whatsAppMediaRestoreEngine.performRestore(chatResult.mediaRestoreInfo)
                    }
                }
                .onErrorReturn(WhatsAppRestoreErrorFunction)
                .subscribeOn(Schedulers.io())
    }
}
