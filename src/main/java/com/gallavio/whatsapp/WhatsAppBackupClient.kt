package com.gallavio.whatsapp

import com.gallavio.client.configuration.Configuration
import com.gallavio.sapi.models.BaseApiWrapper
import com.gallavio.sapi.network.SapiHttpClients
import com.gallavio.sapi.network.SapiRestClient
import com.gallavio.sapi.utils.throwIfSAPIError
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.File
import java.io.IOException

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
    private val restClient = SapiRestClient(configuration)
    private val gson = Gson()

    @Throws(IOException::class)
    fun list(): List<Entry> = restClient.get("whatsapp/backups", BackupsData::class.java).backups ?: emptyList()

    /**
     * Sends the file's bytes and returns the server id of the new backup file.
     */
    @Throws(IOException::class)
    fun upload(type: String, name: String, file: File): Long {
        val url = SapiHttpClients.url(configuration, "whatsapp/backups/upload")
                .addQueryParameter("type", type).addQueryParameter("name", name).build()
        val request = Request.Builder().url(url).post(RequestBody.create(OCTET_STREAM, file)).build()
        httpClient.newCall(request).execute().use { response ->
            val text = response.body()?.string() ?: throw IOException("Empty answer, HTTP ${response.code()}")
            val wrapper: BaseApiWrapper<BackupData> = gson.fromJson(text, object : TypeToken<BaseApiWrapper<BackupData>>() {}.type)
            return wrapper.throwIfSAPIError().data?.backup?.id
                    ?: throw IOException("No backup in the answer to the upload of $name")
        }
    }

    /**
     * Writes the content of the backup file with the given id to destination.
     */
    @Throws(IOException::class)
    fun download(id: Long, destination: File) {
        val bytes = restClient.download("whatsapp/backups/content", "id" to id.toString())
        destination.parentFile?.mkdirs()
        destination.writeBytes(bytes)
    }

    @Throws(IOException::class)
    fun delete(id: Long) {
        restClient.post("whatsapp/backups/delete", DeleteRequest(id))
    }

    companion object {
        private val OCTET_STREAM = MediaType.get("application/octet-stream")
    }
}
