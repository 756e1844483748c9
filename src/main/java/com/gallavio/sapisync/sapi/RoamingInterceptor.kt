/*
 * OkHttp interceptor that checks for roaming before each request. When the data connection is over
 * a roaming network, it logs this and pushes the current network status to observers. It then
 * aborts the request with HttpConnectionForbiddenWhileRoamingException if the roaming saver status
 * forbids it. In every other case the original request proceeds unchanged.
 */
package com.gallavio.sapisync.sapi

import com.gallavio.client.configuration.Configuration
import com.gallavio.client.controller.Controller
import com.gallavio.client.network.NetworkStatusObserver
import com.gallavio.functional.Supplier
import com.gallavio.http.HttpConnectionForbiddenWhileRoamingException
import com.gallavio.platform.NetworkStatus
import com.gallavio.platform.PlatformFactory
import com.gallavio.util.Log

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class RoamingInterceptor(
    private val configuration: Configuration,
    private val networkStatus: NetworkStatus,
    private val networkStatusObserver: NetworkStatusObserver
) :
    Interceptor {

    /**
     * No-argument constructor that takes the configuration, network status and observer from their
     * global providers.
     */
    constructor() : this(
        Controller.getInstance().configuration,
        PlatformFactory.createNetworkStatus(),
        NetworkStatusObserver.getInstance()
    )

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        if (networkStatus.isDataConnectionOverNetworkRoaming) {
            Log.debug(TAG_LOG, Supplier { "Connection is under roaming" })
            // Observers are notified before the saver check, so they hear about roaming even when
            // the request is then allowed.
            networkStatusObserver.notifyCurrent()
            // Roaming saver status 2 forbids any connection while roaming
            if (configuration.roamingSaverStatus == 2) {
                throw HttpConnectionForbiddenWhileRoamingException()
            }
        }
        return chain.proceed(chain.request())
    }

    companion object {
        const val TAG_LOG: String = "NetworkInterceptor"
    }
}
