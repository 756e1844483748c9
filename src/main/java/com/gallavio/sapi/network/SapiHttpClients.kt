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
import com.gallavio.sapi.utils.parseError
import com.gallavio.sapisync.sapi.RoamingInterceptor
import com.gallavio.sapisync.sapi.SapiHandler
import com.gallavio.sync.LogoutTrigger
import com.gallavio.util.bus.BusService

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

import java.io.IOException

/**
 * The OkHttp clients of the SAPI calls. They share one connection pool and carry the User-Agent
 * and roaming interceptors and the forced logout; the authenticated ones also add the session of
 * SapiStore, logging in when there is none.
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
        .addInterceptor(::sendLogoutTrigger)
        .build()

    /**
     * An answer that ends the session sends the LogoutTrigger of its cause through the bus before
     * the caller fails on it: 403 for a disabled user, the deleted-user error, and 401 to a request
     * sent without a session, whose credentials are refused (a refused session is logged in again
     * first, so that 401 is the one that remains). LogoutHandler ignores the trigger while the
     * credentials check is pending, as during a login.
     */
    private fun sendLogoutTrigger(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val cause = when {
            response.code() == 403 -> LogoutTrigger.Cause.UserDisabled
            response.code() == 401 && chain.request().header(SapiHandler.SESSION_HEADER) == null ->
                LogoutTrigger.Cause.InvalidCredentials
            response.isSuccessful -> null
            else -> runCatching { response.peekBody(Long.MAX_VALUE).parseError() }.getOrNull()
                ?.takeIf { "PAPI-0001" == it.code && "CBK-0001" == it.data }
                ?.let { LogoutTrigger.Cause.UserDeleted }
        }
        cause?.let { BusService.sendMessage(it.trigger) }
        return response
    }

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
