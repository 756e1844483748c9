/*
 * Runs a subclass-supplied transfer engine inside a foreground Android service, doing one transfer
 * per start request. onCreate builds the service helper, goes foreground and wires a reactive
 * pipeline. Each onStartCommand pushes its startId into that pipeline, which runs transfer() on a
 * single worker thread and then asks the helper to stop the service with the result and that
 * startId. An error ends the pipeline and stops the service without a startId. onDestroy disposes
 * the pipeline, shuts down the worker and clears the helper.
 */
package com.gallavio.android.jobs.media.transfer

import android.app.Notification
import android.app.Service
import android.content.Intent

import com.gallavio.android.AppInitializer
import com.gallavio.client.controller.Controller
import com.gallavio.client.transfer.TransferEngine
import com.gallavio.functional.Optional
import com.gallavio.functional.Supplier
import com.gallavio.util.Log
import com.gallavio.util.RXUtils
import com.gallavio.util.RxLog
import com.gallavio.util.ServiceHelper

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.Executors

abstract class TransferService : Service() {

    /**
     * Carries startIds from onStartCommand to the pipeline. As a PublishSubject it does not replay
     * earlier ids to a subscriber, which works because Android calls onCreate, where the
     * subscription is made, before any onStartCommand.
     */
    private val triggers = PublishSubject.create<Int>()

    private val compositeDisposable = CompositeDisposable()

    private var serviceHelper = Optional.empty<ServiceHelper>()

    /**
     * Holds a single thread, so transfers for several start requests queue and run one at a time,
     * never concurrently.
     */
    private val singleThread = Executors.newFixedThreadPool(1)

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        log("onStartCommand called with " + "intent with extras " + intent.extras + " , flags " + flags + " and startId " + startId+ ". Servicehelper ispresent = " + serviceHelper.isPresent)
        serviceHelper.ifPresent(object: Optional.Action<ServiceHelper> {
            override fun apply(helper: ServiceHelper) {
                log("onStartCommand calling startForeground($startId) on serviceHelper" )
                helper.startForeground(startId)
            }
        })
        log("onStartCommand calling trigger.onNext($startId)")
        // Emits on the calling thread. observeOn in onCreate moves the transfer itself onto the
        // worker thread.
        triggers.onNext(startId)
        log("onStartCommand returning with flag START_NOT_STICKY")
        // Unless start intents are still pending, the system does not restart the service after
        // killing its process.
        return Service.START_NOT_STICKY
    }

    override fun onCreate() {
        super.onCreate()

        log("onCreate called, creating service")

        this.serviceHelper = Optional.of(
            ServiceHelper.createServiceHelper(this,
                foregroundNotificationId, foregroundNotification))

        this.serviceHelper.ifPresent(object: Optional.Action<ServiceHelper> {
            override fun apply(helper: ServiceHelper) {
                log("onCreate: serviceHelper is present, calling startForeground()")
                helper.startForeground()
                log("onCreate: startForeground() called")
            }
        })

        log("onCreate: creating transferEngine")

        // Read once here, so every transfer in this service instance uses this same engine object.
        val transferEngine = this.transferEngine

        log("onCreate: preparing rx flow")

        compositeDisposable.add(triggers
            .compose(RxLog.log<Int>(investigationTag + " triggers "))
            .observeOn(Schedulers.from(singleThread))
            .map(object: Function<Int, Pair<Boolean, Int>> {
                override fun apply(startId: Int): Pair<Boolean, Int> {

                        // Pairs the result with the startId so the stop step knows which start
                        // request finished. For example, trigger 3 with a successful transfer
                        // yields (true, 3).
                        return Pair(transferEngine.transfer(), startId)

                }
            })
            .compose(RxLog.log<Pair<Boolean, Int>>("${investigationTag} returned after transfer "))
            .subscribe(object: Consumer<Pair<Boolean, Int>> {
                @Throws(Exception::class)
                override fun accept(pair: Pair<Boolean, Int>) {
                    if (serviceHelper.isPresent) {
                        log("calling stopService(${pair.first}, ${pair.second}")
                        serviceHelper.get().stopService(pair.first, pair.second)
                    } else {
                        log("serviceHelper is not present, not calling stopService")
                    }
                }
            }, object: Consumer<Throwable> {
                @Throws(Exception::class)
                override fun accept(e: Throwable) {
                    // An error terminates the subscription, so later triggers run no transfers
                    // until the service is created again.
                    handleError(e)
                }
            })
        )

        log("onCreate: returning")
    }

    override fun onDestroy() {
        log("onDestroy called, disposing disposable and setting serviceHelper to empty")

        // Disposing before the helper is cleared below means no further results reach the
        // subscriber.
        RXUtils.dispose(compositeDisposable)
        singleThread.shutdown()
        serviceHelper = Optional.empty()
        log("onDestroy calling super.ondestroy")
        super.onDestroy()
        log("onDestroy returning")
    }

    private fun handleError(t: Throwable) {
        log("handleError: called with " + t)
        Log.error(logTag(), Supplier { "An error occurred during transfer, stopping service" }, t)

        if (serviceHelper.isPresent) {
            log("handleError: serviceHelper is present, calling stop service(false)")
            // Uses the overload without a startId, since the error path has no request id to pass.
            serviceHelper.get().stopService(false)
        } else {
            log("handleError: serviceHelper is NOT present, not calling stop service")
        }

        log("handleError: returning")
    }

    private fun log(message: String) {
        // Trace output goes under the investigation tag rather than logTag(), which keeps it apart
        // from the error logged in handleError.
        Log.trace(investigationTag, Supplier { message })
    }

    /**
     * Looks up the application-wide controller on each call. It is meant for subclasses.
     */
    protected fun controller(): Controller {
        return AppInitializer.i().controller
    }

    protected abstract val transferEngine: TransferEngine

    protected abstract fun logTag(): String

    protected abstract val foregroundNotificationId: Int

    protected abstract val foregroundNotification: Notification

    companion object {
        const val INVESTIGATION_LOG = "OMH-36846"
    }

    private val investigationTag: String
        get() = INVESTIGATION_LOG + "-" + logTag()

}
