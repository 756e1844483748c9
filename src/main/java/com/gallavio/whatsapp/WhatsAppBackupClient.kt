package com.gallavio.whatsapp

import com.gallavio.client.configuration.Configuration
import com.gallavio.sapi.network.SapiHttpClients
import com.gallavio.sapi.models.BaseApiWrapper
import com.gallavio.sapi.utils.throwIfSAPIError
import com.gallavio.sapi.utils.throwIfSapiError
import com.gallavio.sapisync.sapi.SapiStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.File
import java.io.IOException
import java.lang.reflect.Type

/**
 * The server calls of the WhatsApp backup: list, upload, download and delete of backup files.
 * A backup file is either the chats backup (type "chats") or one media file (type "media", named
 * by its path under the WhatsApp media folder).
 */
class WhatsAppBackupClient(private val configuration: Configuration) {

    /**
     * One backup file kept on the server.
     */
    data class Entry(val id: Long, val type: String, val name: String, val size: Long, val date: Long)

    private class BackupsData(val backups: List<Entry>?)

    private class BackupData(val backup: Entry?)

    private class DeleteRequest(val id: Long)

    private val httpClient: OkHttpClient by lazy { SapiHttpClients.authenticated(configuration) }
    private val gson = Gson()

    @Throws(IOException::class)
    fun list(): List<Entry> =
            execute<BackupsData>(request("whatsapp/backups").build(),
                    object : TypeToken<BaseApiWrapper<BackupsData>>() {}.type).backups ?: emptyList()

    /**
     * Sends the file's bytes and returns the server id of the new backup file.
     */
    @Throws(IOException::class)
    fun upload(type: String, name: String, file: File): Long {
        val request = request("whatsapp/backups/upload") { it.addQueryParameter("type", type).addQueryParameter("name", name) }
                .post(RequestBody.create(OCTET_STREAM, file))
                .build()
        val backup = execute<BackupData>(request, object : TypeToken<BaseApiWrapper<BackupData>>() {}.type).backup
        return backup?.id ?: throw IOException("No backup in the answer to the upload of $name")
    }

    /**
     * Writes the content of the backup file with the given id to destination.
     */
    @Throws(IOException::class)
    fun download(id: Long, destination: File) {
        val request = request("whatsapp/backups/content") { it.addQueryParameter("id", id.toString()) }.build()
        httpClient.newCall(request).execute().use { response ->
            val body = response.body() ?: throw IOException("Empty answer downloading WhatsApp backup $id")
            if (!response.isSuccessful) {
                body.throwIfSapiError()
                throw IOException("Download of WhatsApp backup $id failed with HTTP ${response.code()}")
            }
            destination.parentFile?.mkdirs()
            destination.outputStream().use { out -> body.byteStream().use { it.copyTo(out) } }
        }
    }

    @Throws(IOException::class)
    fun delete(id: Long) {
        val request = request("whatsapp/backups/delete")
                .post(RequestBody.create(JSON, gson.toJson(DeleteRequest(id))))
                .build()
        execute<Any>(request, object : TypeToken<BaseApiWrapper<Any>>() {}.type)
    }

    /**
     * A call on the SAPI path, in the session of the last login.
     */
    private fun request(path: String, query: (HttpUrl.Builder) -> HttpUrl.Builder = { it }): Request.Builder {
        val url = query(HttpUrl.get(configuration.serverUri.trimEnd('/') + "/sapi/" + path).newBuilder()).build()
        val builder = Request.Builder().url(url)
        SapiStore.getInstance().sessionId?.let { builder.header(SESSION_HEADER, it) }
        return builder
    }

    /**
     * Runs the call and returns the data of the envelope; an error envelope throws SAPIException.
     */
    @Throws(IOException::class)
    private fun <T> execute(request: Request, type: Type): T {
        httpClient.newCall(request).execute().use { response ->
            val text = response.body()?.string()
            if (text.isNullOrBlank()) {
                throw IOException("Empty answer, HTTP ${response.code()}")
            }
            val wrapper: BaseApiWrapper<T> = gson.fromJson(text, type)
            return wrapper.throwIfSAPIError().data ?: throw IOException("No data in the answer, HTTP ${response.code()}")
        }
    }

    companion object {
        private const val SESSION_HEADER = "X-Sapi-Session"
        private val OCTET_STREAM = MediaType.get("application/octet-stream")
        private val JSON = MediaType.get("application/json; charset=utf-8")
    }
}
