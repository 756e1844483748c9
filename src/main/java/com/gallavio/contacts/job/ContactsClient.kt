package com.gallavio.contacts.job

import com.gallavio.client.configuration.Configuration
import com.gallavio.sapi.network.SapiHttpClients
import com.gallavio.sapi.models.BaseApiWrapper
import com.gallavio.sapi.utils.throwIfSAPIError
import com.gallavio.sapisync.sapi.SapiStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.IOException

/**
 * The server calls on the user's address book kept in the cloud.
 */
internal class ContactsClient(private val configuration: Configuration) {

    private class ContactsData(val contacts: List<Contact>?)

    private val httpClient: OkHttpClient by lazy { SapiHttpClients.authenticated(configuration) }
    private val gson = Gson()

    @Throws(IOException::class)
    fun getContacts(): List<Contact> = execute(request("contacts").build())

    /**
     * Replaces the address book on the server with contacts.
     */
    @Throws(IOException::class)
    fun saveContacts(contacts: List<Contact>): List<Contact> {
        val body = RequestBody.create(JSON, gson.toJson(ContactsData(contacts)))
        return execute(request("contacts/save").post(body).build())
    }

    /**
     * A call on the SAPI path, in the session of the last login.
     */
    private fun request(path: String): Request.Builder {
        val builder = Request.Builder().url(HttpUrl.get(configuration.serverUri.trimEnd('/') + "/sapi/" + path))
        SapiStore.getInstance().sessionId?.let { builder.header(SESSION_HEADER, it) }
        return builder
    }

    /**
     * Runs the call and returns the contacts of the answer; an error envelope throws SAPIException.
     */
    @Throws(IOException::class)
    private fun execute(request: Request): List<Contact> {
        httpClient.newCall(request).execute().use { response ->
            val text = response.body()?.string()
            if (text.isNullOrBlank()) {
                throw IOException("Empty answer, HTTP ${response.code()}")
            }
            val wrapper: BaseApiWrapper<ContactsData> = gson.fromJson(text, object : TypeToken<BaseApiWrapper<ContactsData>>() {}.type)
            return wrapper.throwIfSAPIError().data?.contacts?.map { it.normalized() } ?: emptyList()
        }
    }

    companion object {
        private const val SESSION_HEADER = "X-Sapi-Session"
        private val JSON = MediaType.get("application/json; charset=utf-8")
    }
}
