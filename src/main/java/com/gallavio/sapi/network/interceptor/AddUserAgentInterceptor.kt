/*
 * OkHttp interceptor that rebuilds each outgoing request with a User-Agent header carrying the
 * value given at construction, then passes it down the chain.
 */
package com.gallavio.sapi.network.interceptor

import okhttp3.Interceptor
import okhttp3.Response

import java.io.IOException

class AddUserAgentInterceptor(private val userAgent: String) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        // addHeader appends rather than replaces, so a request that already has a User-Agent ends
        // up with two.
        val request = original.newBuilder()
            .addHeader(USER_AGENT_HEADER, userAgent)
            .build()
        return chain.proceed(request)
    }
}

const val USER_AGENT_HEADER = "User-Agent"
