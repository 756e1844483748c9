package com.gallavio.sapi.network.interceptor

import com.gallavio.client.configuration.Configuration
import com.gallavio.sapisync.sapi.SapiHandler
import com.gallavio.sapisync.sapi.SapiStore

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

import java.io.IOException

/**
 * Adds the session of SapiStore to each request, logging in first when there is none. An answer
 * 401 (the session expired) makes it log in again and repeat the request once. A failed login
 * throws SapiException.
 */
class SessionInterceptor(private val configuration: Configuration) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val store = SapiStore.getInstance()
        val session = store.sessionId ?: login(store)
        val response = chain.proceed(withSession(chain.request(), session))
        if (response.code() != HTTP_UNAUTHORIZED) {
            return response
        }
        response.close()
        store.reset()
        return chain.proceed(withSession(chain.request(), login(store)))
    }

    private fun login(store: SapiStore): String? {
        SapiHandler(configuration).login()
        return store.sessionId
    }

    private fun withSession(request: Request, session: String?): Request =
        if (session == null) request
        else request.newBuilder().header(SapiHandler.SESSION_HEADER, session).build()

    companion object {
        private const val HTTP_UNAUTHORIZED = 401
    }
}
