/*
 * Each intent becomes an observable of view states, and flatMap merges them into one replayed
 * stream. A long backup therefore does not block other intents, and states may arrive in any
 * order. Backup and restore copy their result onto whichever state is latest when they finish.
 */
package com.gallavio.whatsapp.ui

import com.gallavio.client.source.metadata.MediaMetadataUtils
import com.gallavio.platform.PlatformFactory
import com.gallavio.storage.Tuple
import com.gallavio.util.RXUtils
import com.gallavio.util.viewmodel.BaseViewModel
import com.gallavio.whatsapp.WhatsAppBackupClient
import com.gallavio.whatsapp.WhatsAppFileSystemInfo
import com.gallavio.whatsapp.backup.WhatsAppBackupEngine
import com.gallavio.whatsapp.backup.WhatsAppBackupUploader
import com.gallavio.whatsapp.restore.IWhatsAppRestoreEngine
import com.gallavio.whatsapp.restore.WhatsAppRestoreErrorFunction
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.IOException

/**
 * Each intent becomes a stream of whole view states, delivered on the main thread; the latest one
 * is kept in latestViewState, which backup, restore and SetActionsCompleted build on.
 */
class WhatsAppViewModel(override val whatsAppFileSystemInfo: WhatsAppFileSystemInfo,
                        private val backupEngine: WhatsAppBackupEngine,
                        private val restoreEngine: IWhatsAppRestoreEngine,
                        private val client: WhatsAppBackupClient)
    : BaseViewModel<WhatsAppViewIntent, WhatsAppViewState>, ActionCompletedSource, ReadLastModificationDateSource {

    /**
     * Written by the state chain on whatever thread emits, and read by the intent functions, hence
     * volatile.
     */
    @Volatile
    override var latestViewState: WhatsAppViewState = WhatsAppViewState.initialState()
        private set

    private val intents: Relay<WhatsAppViewIntent> = PublishRelay.create<WhatsAppViewIntent>().toSerialized()

    /**
     * Built once. connect() starts the chain at once, so intents sent before any viewStates
     * subscriber still update latestViewState.
     */
    private val states: Observable<WhatsAppViewState> by lazy {
        intents
                .flatMap { processIntent(it) }
                .doOnNext { latestViewState = it }
                .replay(1)
                .also { it.connect() }
    }

    private fun processIntent(intent: WhatsAppViewIntent): Observable<WhatsAppViewState> = when (intent) {
        WhatsAppViewIntent.ReadLastModificationDate -> ReadLastModificationDateFunction(this).apply(intent)
        WhatsAppViewIntent.SetActionsCompleted -> SetActionsCompletedFunction(this).apply(intent)
        // The map reads latestViewState only after the backup ends. Suppose a date read during the
        // backup set isNativeBackupAvailable to true: that value stays, and only backupResult
        // changes.
        WhatsAppViewIntent.Backup -> backupEngine.performBackup()
                .observeOn(AndroidSchedulers.mainThread())
                .map { latestViewState.copy(backupResult = it.state) }
                .toObservable()
        // onErrorReturn covers failures from listing, building the item and the engine alike, so
        // each becomes an Error restoreResult. The server call runs on io.
        WhatsAppViewIntent.Restore -> Single.fromCallable { latestChatsBackupItem() }
                .flatMap { restoreEngine.performRestore(it) }
                .onErrorReturn(WhatsAppRestoreErrorFunction)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { latestViewState.copy(restoreResult = it.state) }
                .toObservable()
    }

    /** The newest chats backup the server lists, as an item on the cloud only (its guid). */
    private fun latestChatsBackupItem(): Tuple {
        // Picks the chats entry with the largest date. With no entry, the IOException ends as an
        // Error result through the restore branch.
        val entry = client.list().filter { it.type == WhatsAppBackupUploader.TYPE_CHATS }.maxByOrNull { it.date }
                ?: throw IOException("No WhatsApp chats backup on the server")
        // A fresh row with the metadata columns, where only the guid field is filled in.
        val item = PlatformFactory.createTable("whatsapp_backups", MediaMetadataUtils.COL_NAMES,
                MediaMetadataUtils.COL_TYPES, 0, true).createNewRow()
        item.setField(item.getColIndexOrThrow(MediaMetadataUtils.GUID), entry.id.toString())
        return item
    }

    override fun processIntents(intents: Observable<WhatsAppViewIntent>) {
        states // connects the chain before the first intent arrives
        intents.subscribe(this.intents, RXUtils.LOG_ERROR)
    }

    override val viewStates: Observable<WhatsAppViewState>
        get() = states
}
