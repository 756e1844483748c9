package com.gallavio.sapi.network

import android.os.Build

import com.gallavio.androidsync.BuildConfig
import com.gallavio.client.configuration.Configuration
import com.gallavio.client.configuration.ConfigurationBasedHttpConnectionFactory
import com.gallavio.client.controller.Controller
import com.gallavio.client.network.NetworkStatusObserver
import com.gallavio.platform.PlatformFactory
import com.gallavio.sapi.network.interceptor.AddUserAgentInterceptor
import com.gallavio.sapi.network.interceptor.SessionInterceptor
import com.gallavio.sapisync.sapi.RoamingInterceptor

import okhttp3.HttpUrl
import okhttp3.OkHttpClient

import java.io.IOException

/**
 * The OkHttp clients of the SAPI calls. They share one connection pool and carry the User-Agent
 * and roaming interceptors; the authenticated ones also add the session of SapiStore, logging in
 * when there is none.
 */
object SapiHttpClients {

    private val shared: OkHttpClient by lazy { OkHttpClient() }

    private val userAgent: String =
        "${BuildConfig.APPLICATION_ID}/${BuildConfig.VERSION_NAME} (Android ${Build.VERSION.RELEASE})"

    /**
     * A client without session, for login, sign-up and system information.
     */
    @JvmStatic
    fun plain(configuration: Configuration): OkHttpClient =
        ConfigurationBasedHttpConnectionFactory(configuration, Controller.getInstance().customization)
            .createHttpConnectionForSapi().configure(shared.newBuilder())
        .addInterceptor(AddUserAgentInterceptor(userAgent))
        .addInterceptor(
            RoamingInterceptor(
                configuration,
                PlatformFactory.createNetworkStatus(),
                NetworkStatusObserver.getInstance()
            )
        )
        .build()

    /**
     * A client whose requests carry the SAPI session.
     */
    @JvmStatic
    fun authenticated(configuration: Configuration): OkHttpClient = plain(configuration).newBuilder()
        .addInterceptor(SessionInterceptor(configuration))
        .build()

    /**
     * The URL of a SAPI path, e.g. "folders/roots", under the configured server address.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun url(configuration: Configuration, path: String): HttpUrl.Builder {
        val base = configuration.serverUri.trimEnd('/') + "/sapi/" + path
        return (HttpUrl.parse(base) ?: throw IOException("Invalid server address $base")).newBuilder()
    }
}
