package com.gallavio.client.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

import com.gallavio.platform.NetworkStatus
import com.gallavio.platform.PlatformFactory
import com.jakewharton.rxrelay2.PublishRelay

import io.reactivex.Observable

/**
 * Tells whether the device is connected: each subscriber first gets the current state, then one
 * value per connectivity change or [notifyCurrent] call.
 */
class NetworkStatusObserver private constructor(context: Context) {

    private val networkStatus = NetworkStatus(context)
    private val changes = PublishRelay.create<Boolean>().toSerialized()

    init {
        @Suppress("DEPRECATION")
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) = notifyCurrent()
        }, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    fun asObservable(): Observable<Boolean> =
        changes.startWith(Observable.fromCallable { networkStatus.isConnected })

    /**
     * Sends the current state to the subscribers.
     */
    fun notifyCurrent() {
        changes.accept(networkStatus.isConnected)
    }

    companion object {
        private var instance: NetworkStatusObserver? = null
        private var instanceContext: Context? = null

        /**
         * One observer per app context.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): NetworkStatusObserver {
            val context = PlatformFactory.getContext()
            if (instance == null || instanceContext !== context) {
                instance = NetworkStatusObserver(context)
                instanceContext = context
            }
            return instance!!
        }
    }
}
