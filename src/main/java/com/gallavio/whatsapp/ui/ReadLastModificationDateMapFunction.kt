/*
 * Builds the initial view state marked as having a native backup, with that backup's date.
 */
package com.gallavio.whatsapp.ui

import io.reactivex.functions.Function

internal object ReadLastModificationDateMapFunction : Function<Long, WhatsAppViewState> {

    override fun apply(latestNativeBackupDate: Long) =
            WhatsAppViewState.initialState().copy(isNativeBackupAvailable = true, latestNativeBackupDate = latestNativeBackupDate)
}
