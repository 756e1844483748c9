/*
 * Outcome of a restore or of one of its steps, built through the completed and error factories.
 */
package com.gallavio.whatsapp.restore

data class WhatsAppRestoreOperationResult(val state: RestoreResultState) {

    companion object {
        @JvmStatic
        fun completed() = WhatsAppRestoreOperationResult(RestoreResultState.Completed)

        @JvmStatic
        fun error() = WhatsAppRestoreOperationResult(RestoreResultState.Error)
    }
}
