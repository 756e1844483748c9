package com.gallavio.sapi.network

import com.gallavio.client.configuration.Configuration
import com.gallavio.sapi.models.BaseApiWrapper
import com.gallavio.sapi.utils.throwIfSAPIError
import com.gallavio.sapi.utils.throwIfSapiError
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import java.io.IOException

/**
 * Synchronous SAPI requests over the authenticated OkHttp client, read with Gson from the SAPI
 * envelope. An error in the envelope is thrown as SAPIException.
 */
class SapiRestClient(private val configuration: Configuration) {

    private val gson = Gson()
    private val httpClient: OkHttpClient by lazy { SapiHttpClients.authenticated(configuration) }

    /**
     * @return the data of the answer to GET path?query
     */
    @Throws(IOException::class)
    fun <T> get(path: String, dataClass: Class<T>, vararg query: Pair<String, String>): T =
        read(Request.Builder().url(url(path, query)).get().build(), dataClass)

    /**
     * @return the data of the answer to POST path with the body as JSON
     */
    @Throws(IOException::class)
    fun <T> post(path: String, body: Any, dataClass: Class<T>): T =
        read(postRequest(path, body), dataClass)

    /**
     * POST path with the body as JSON, for requests whose answer carries no data to read.
     */
    @Throws(IOException::class)
    fun post(path: String, body: Any) {
        httpClient.newCall(postRequest(path, body)).execute().use { response ->
            response.body()?.throwIfSapiError() ?: throw IOException("Empty answer, HTTP ${response.code()}")
        }
    }

    /**
     * @return the bytes answered to GET path?query
     */
    @Throws(IOException::class)
    fun download(path: String, vararg query: Pair<String, String>): ByteArray {
        httpClient.newCall(Request.Builder().url(url(path, query)).get().build()).execute().use { response ->
            val body = response.body() ?: throw IOException("Empty answer, HTTP ${response.code()}")
            if (!response.isSuccessful || body.contentType()?.subtype() == "json") {
                body.throwIfSapiError()
                throw IOException("Download failed, HTTP ${response.code()}")
            }
            return body.bytes()
        }
    }

    private fun <T> read(request: Request, dataClass: Class<T>): T {
        httpClient.newCall(request).execute().use { response ->
            val text = response.body()?.string()
            if (text.isNullOrBlank()) {
                throw IOException("Empty answer, HTTP ${response.code()}")
            }
            val type = TypeToken.getParameterized(BaseApiWrapper::class.java, dataClass).type
            val wrapper: BaseApiWrapper<T> = gson.fromJson(text, type)
            return wrapper.throwIfSAPIError().data
                ?: throw IOException("No data in the answer, HTTP ${response.code()}")
        }
    }

    private fun postRequest(path: String, body: Any): Request =
        Request.Builder().url(url(path, emptyArray())).post(RequestBody.create(JSON, gson.toJson(body))).build()

    private fun url(path: String, query: Array<out Pair<String, String>>) =
        SapiHttpClients.url(configuration, path).apply {
            query.forEach { (name, value) -> addQueryParameter(name, value) }
        }.build()

    companion object {
        private val JSON = MediaType.get("application/json; charset=utf-8")
    }
}
