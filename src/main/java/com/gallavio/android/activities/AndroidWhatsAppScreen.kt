/*
 * Connects the backup screen to its view model. Clicks and onStart push intents into a subject,
 * the view model turns them into view states, and render draws each state. onCreate builds the
 * backup and restore engines over a folder on the external storage, using a working folder in the
 * cache directory. Starting an action disables both buttons. They are enabled again only when
 * render receives a backup or restore result. Render then reports the actions completed and asks
 * for the native backup date again.
 */
package com.gallavio.android.activities

import android.os.Bundle
import android.os.Environment
import android.widget.Button
import android.widget.TextView
import co.movistar.cloud.R
import com.gallavio.client.controller.Controller
import com.gallavio.ui.CompositionRoot
import com.gallavio.util.RXUtils
import com.gallavio.util.StringUtil
import com.gallavio.whatsapp.WhatsAppBackupClient
import com.gallavio.whatsapp.WhatsAppFileSystemInfo
import com.gallavio.whatsapp.backup.WhatsAppBackupEngine
import com.gallavio.whatsapp.backup.WhatsAppBackupUploader
import com.gallavio.whatsapp.backup.WhatsAppChatsBackupEngine
import com.gallavio.whatsapp.backup.WhatsAppImportHandler
import com.gallavio.whatsapp.restore.WhatsAppChatsRestoreEngine
import com.gallavio.whatsapp.restore.WhatsAppMediaRestoreEngine
import com.gallavio.whatsapp.restore.WhatsAppRestoreEngine
import com.gallavio.whatsapp.ui.WhatsAppViewIntent
import com.gallavio.whatsapp.ui.WhatsAppViewModel
import com.gallavio.whatsapp.ui.WhatsAppViewState
import com.gallavio.whatsapp.util.WhatsAppBackupDownloader
import com.gallavio.whatsapp.util.WhatsAppBackupVerifier
import com.gallavio.whatsapp.util.WhatsAppOldBackupHandler
import com.gallavio.whatsapp.util.WhatsAppZipHandler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.text.DateFormat
import java.util.Date

/**
 * WhatsApp backup: the date of the latest native backup on the device, and backup to / restore
 * from the server of the WhatsApp folder on the external storage.
 */
class AndroidWhatsAppScreen : ScreenBasicFragmentActivity() {

    /**
     * A PublishSubject keeps no value, so an intent emitted while nothing is subscribed is
     * dropped. onStart runs after onCreate has connected it to the view model.
     */
    private val intents = PublishSubject.create<WhatsAppViewIntent>()
    private val disposables = CompositeDisposable()

    private lateinit var date: TextView
    private lateinit var result: TextView
    private lateinit var buttons: List<Button>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.actwhatsapp)
        date = findViewById(R.id.whatsapp_native_backup_date)
        result = findViewById(R.id.whatsapp_result)
        // Index 0 is backup and index 1 is restore. start and render switch both buttons together.
        buttons = listOf(findViewById(R.id.whatsapp_backup), findViewById(R.id.whatsapp_restore))
        buttons[0].setOnClickListener { start(WhatsAppViewIntent.Backup) }
        buttons[1].setOnClickListener { start(WhatsAppViewIntent.Restore) }

        val device = WhatsAppFileSystemInfo(File(Environment.getExternalStorageDirectory(), "WhatsApp"))
        // One working folder in the cache directory is shared by the old-backup handler, both zip
        // handlers and the downloader.
        val work = File(cacheDir, "whatsapp")
        val client = WhatsAppBackupClient(CompositionRoot.getConfiguration())
        val backupEngine = WhatsAppBackupEngine(device, WhatsAppOldBackupHandler(client, work),
                WhatsAppChatsBackupEngine(device, WhatsAppZipHandler(device, work)),
                WhatsAppImportHandler(), WhatsAppBackupUploader(client))
        // Restore gets its own zip handler instance over the same device folder and working folder
        // as the backup one.
        val restoreEngine = WhatsAppRestoreEngine(
                WhatsAppChatsRestoreEngine(WhatsAppBackupDownloader(client, work), WhatsAppBackupVerifier(),
                        WhatsAppZipHandler(device, work), device),
                WhatsAppMediaRestoreEngine(client, device))
        val viewModel = WhatsAppViewModel(device, backupEngine, restoreEngine, client)
        viewModel.processIntents(intents)
        // If the state stream errors, the error is only logged, the stream ends, and no later
        // state is drawn.
        disposables.add(viewModel.viewStates.subscribe(::render, RXUtils.LOG_ERROR))
    }

    override fun onStart() {
        super.onStart()
        // Running on every onStart means returning to the screen shows a fresh native backup date.
        intents.onNext(WhatsAppViewIntent.ReadLastModificationDate)
    }

    private fun start(action: WhatsAppViewIntent) {
        buttons.forEach { it.isEnabled = false }
        intents.onNext(action)
    }

    /**
     * A backup or restore result is shown once; the native backup date is read again after it.
     */
    private fun render(state: WhatsAppViewState) {
        val localization = CompositionRoot.getLocalization()
        // The date is taken as epoch milliseconds and formatted in the default locale's date-time
        // style into the ${DATE} placeholder. A null date shows the no-backup text instead.
        date.text = state.latestNativeBackupDate?.let {
            StringUtil.replaceAll(localization.getLanguage("whatsapp_native_backup_date"), "\${DATE}",
                    DateFormat.getDateTimeInstance().format(Date(it)))
        } ?: localization.getLanguage("whatsapp_no_native_backup")
        // A backup result is shown before a restore result. When a state carries neither, render
        // returns here, leaving the result text unchanged and the buttons disabled during an
        // action.
        val shown = state.backupResult?.let { localization.getLanguageWithSource("whatsapp_backup", it.name) }
                ?: state.restoreResult?.let { localization.getLanguageWithSource("whatsapp_restore", it.name) }
                ?: return
        result.text = shown
        // Enabling happens only here, once a result is drawn. An action that never produces a
        // result leaves both buttons disabled.
        buttons.forEach { it.isEnabled = true }
        intents.onNext(WhatsAppViewIntent.SetActionsCompleted)
        intents.onNext(WhatsAppViewIntent.ReadLastModificationDate)
    }

    override fun onDestroy() {
        // Disposing stops rendering, but the intent subject is not completed.
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * This screen has no ScreenID: it is opened from the home screen's menu only.
     */
    override fun getScreenId(): Controller.ScreenID? = null
}
