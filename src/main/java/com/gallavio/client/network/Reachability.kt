package com.gallavio.client.network

import io.reactivex.Observable

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit

/**
 * Checks whether a server answers.
 */
class Reachability(private val timeoutMillis: Int = 10_000) {

    /**
     * True when url answers a HEAD request with any HTTP status.
     */
    fun isReachable(url: String): Boolean = try {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "HEAD"
            connection.connectTimeout = timeoutMillis
            connection.readTimeout = timeoutMillis
            connection.responseCode
            true
        } finally {
            connection.disconnect()
        }
    } catch (e: IOException) {
        false
    }

    /**
     * Checks url every periodMillis, the first time at once.
     */
    fun reachableUpdates(url: String, periodMillis: Long): Observable<Boolean> =
        Observable.interval(0, periodMillis, TimeUnit.MILLISECONDS)
            .concatMapSingle(ReachabilityIsReachableFunction(this, url))
}
