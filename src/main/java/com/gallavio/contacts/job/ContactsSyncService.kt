/*
 * Runs contacts sync as a foreground service, one sync per start request. onCreate builds the
 * foreground notification and helper, then subscribes to a subject that onStartCommand feeds with
 * each intent and startId. Syncs run in arrival order on a single-thread executor, and each is
 * wrapped in Running and Idle monitor updates. After each sync the helper is asked to stop with
 * that request's startId, while an error ends the stream and stops without one. The start helper
 * writes an optional reset direction into an intent extra, which resetDirection reads back.
 */
package com.gallavio.contacts.job

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import com.gallavio.contacts.ContactsSync
import com.gallavio.functional.Optional
import com.gallavio.functional.Supplier
import com.gallavio.util.Log
import com.gallavio.util.RxLog
import com.gallavio.util.ServiceHelper
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ContactsSyncService : Service() {

    data class ServiceStartInfo(val intent: Intent, val startId: Int)

    private val triggers = PublishSubject.create<ServiceStartInfo>()

    private val compositeDisposable = CompositeDisposable()

    private var serviceHelper: Optional<ServiceHelper> = Optional.empty()
    /**
     * With a single thread, a start request that arrives during a sync waits in the executor queue
     * instead of running concurrently.
     */
    private val singleThread: ExecutorService = Executors.newFixedThreadPool(1)

    inner class ContactsSyncBinder : Binder() {
        internal val service: ContactsSyncService
            get() = this@ContactsSyncService
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // The helper's startForeground is called on every start request with its startId, not only
        // once in onCreate.
        serviceHelper.ifPresent(Optional.Action<ServiceHelper> { s: ServiceHelper -> s.startForeground(startId) })

        // Nothing replays a PublishSubject, so this relies on onCreate having subscribed before
        // the first onStartCommand, which the service lifecycle provides.
        triggers.onNext(ServiceStartInfo(intent, startId))

        // If our process is killed while the service is still running, we don't want the system
        // to restart the service automatically
        return START_NOT_STICKY
    }

    override fun onCreate() {
        super.onCreate()

        Log.debug(TAG_LOG, Supplier { "Service created" })

        val notification = buildForegroundNotification()
        serviceHelper = Optional.of(ServiceHelper.createServiceHelper(this, foregroundNotificationId, notification))
        serviceHelper.ifPresent(Optional.Action<ServiceHelper> { s: ServiceHelper -> s.startForeground() })

        // Each start request triggers a sync, executed one at a time on a single thread
        compositeDisposable.add(triggers
            .compose(RxLog.log("$TAG_LOG triggers "))
            .observeOn(Schedulers.from(singleThread))
            .map { r: ServiceStartInfo ->
                sync(r)
                // The startId is carried through the map in the Pair, so the subscriber knows
                // which start request has just finished.
                Pair(kotlin.Unit, r)
            }
            .compose(RxLog.log("$TAG_LOG returned after sync "))
            //In case the sync completes or an error happens, we stop the service
            .subscribe(
                { r: Pair<kotlin.Unit, ServiceStartInfo> ->
                    serviceHelper.ifPresent(Optional.Action<ServiceHelper> { s: ServiceHelper ->
                        s.stopService(
                            true,
                            r.second.startId
                        )
                    })
                }
            ) { t: Throwable -> this.handleError(t) })
    }

    private fun sync(info: ServiceStartInfo) {
        try {
            ContactsSyncMonitor.getInstance().updateStatus(ContactsSyncStatus.Running)
            // The engine is created anew for each sync, with the application context, so no engine
            // state is kept between requests.
            ContactsSyncEngine(applicationContext).sync(resetDirection(info))
        } finally {
            // Because this is in finally, the monitor returns to Idle even when the engine throws.
            // The exception then reaches handleError through the stream.
            ContactsSyncMonitor.getInstance().updateStatus(ContactsSyncStatus.Idle)
        }
    }

    override fun onDestroy() {
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.dispose()
        }
        // Disposing first stops new triggers reaching the executor. shutdown does not interrupt a
        // sync that is already running.
        singleThread.shutdown()

        serviceHelper = Optional.empty()

        super.onDestroy()

        Log.debug(TAG_LOG, Supplier { "Service destroyed" })
    }

    private fun handleError(t: Throwable) {
        Log.error(
            TAG_LOG, Supplier { "An error occurred during contacts sync, stopping service" },
            t
        )
        // Unlike the success path, this stop passes false and no startId.
        serviceHelper.ifPresent(Optional.Action<ServiceHelper> { s: ServiceHelper ->
            s.stopService(
                false
            )
        })
    }

    override fun onBind(intent: Intent): IBinder? {
        return binder
    }

    private val binder = ContactsSyncBinder()

    private fun buildForegroundNotification(): Notification {
        val builder = ContactsSync.getInstance().foregroundNotification()
        return builder.build(applicationContext)
    }

    private fun resetDirection(info: ServiceStartInfo): Optional<Int> {
        val extras = info.intent.extras
        // The containsKey check keeps a missing extra apart from an explicit 0, since getInt
        // returns 0 in both cases.
        return if (extras == null || !extras.containsKey("RESET_DIRECTION_EXTRA")) {
            Optional.empty()
        } else {
            Optional.of(
                extras.getInt(
                    "RESET_DIRECTION_EXTRA",
                    0
                )
            )
        }
    }

    companion object {
        private val TAG_LOG: String = ContactsSyncService::class.java.simpleName
        private const val foregroundNotificationId = 34763487

        /**
         * Starts the ContactsSyncService. There is not need to provide custom intents for this
         * service.
         *
         * @param context a Context instance
         * @param resetDirection the reset direction passed to the sync, if any
         */
        @JvmStatic
        fun start(context: Context, resetDirection: Optional<Int>) {
            val intent = Intent(context, ContactsSyncService::class.java)
            // The extra is only written when a direction is given, so an empty Optional comes back
            // empty from resetDirection.
            if (resetDirection.isPresent()) {
                intent.putExtra("RESET_DIRECTION_EXTRA", resetDirection.get())
            }
            // From API 26 onward, startForegroundService is used to start this service; older
            // versions use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }
    }
}
