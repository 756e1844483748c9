/*
 * Logs a failed restore and replaces the error with an Error result, so onErrorReturn ends the
 * stream normally.
 */
package com.gallavio.whatsapp.restore

import com.gallavio.util.Log
import io.reactivex.functions.Function

object WhatsAppRestoreErrorFunction : Function<Throwable, WhatsAppRestoreOperationResult> {

    override fun apply(error: Throwable): WhatsAppRestoreOperationResult {
        Log.error("WhatsAppRestoreErrorFunction", "WhatsApp restore failed", error)
        return WhatsAppRestoreOperationResult.error()
    }
}
