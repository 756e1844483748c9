package com.gallavio.whatsapp.ui

import com.gallavio.util.Log
import io.reactivex.functions.Function

/**
 * A date that cannot be read is shown as no native backup.
 */
internal object ReadLastModificationDateErrorFunction : Function<Throwable, WhatsAppViewState> {

    override fun apply(error: Throwable): WhatsAppViewState {
        Log.error("ReadLastModificationDateErrorFunction", "Cannot read the latest native backup date", error)
        return WhatsAppViewState.initialState()
    }
}
