/*
 * Maps any view intent to one view state, ignoring the intent's content. The database check and
 * date lookup subscribe on io, and the state is delivered on the main thread. Errors become a
 * state through ReadLastModificationDateErrorFunction, so the stream does not end in an error.
 */
package com.gallavio.whatsapp.ui

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

/**
 * We check if the WhatsApp text database is available and then try to fetch the date of the
 * latest native backup.
 */
internal class ReadLastModificationDateFunction(private val viewModel: ReadLastModificationDateSource) : Function<WhatsAppViewIntent, Observable<WhatsAppViewState>> {
    override fun apply(intent: WhatsAppViewIntent): Observable<WhatsAppViewState> {
        return viewModel.whatsAppFileSystemInfo.isTextDatabaseAvailable()
                .flatMap({ dbAvailable ->
                    if (dbAvailable) {
                        // The backup date is read only when the text database exists. Otherwise
                        // the initial state is emitted with the native backup marked unavailable
                        // and no date.
                        viewModel.whatsAppFileSystemInfo.getLatestNativeBackupDate().map(ReadLastModificationDateMapFunction)
                    } else Single.just(WhatsAppViewState.initialState().copy(isNativeBackupAvailable = false, latestNativeBackupDate = null))
                })
                .toObservable()
                .onErrorReturn(ReadLastModificationDateErrorFunction)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
