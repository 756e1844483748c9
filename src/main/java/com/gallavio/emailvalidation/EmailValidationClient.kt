package com.gallavio.emailvalidation

import com.gallavio.client.configuration.Configuration
import com.gallavio.sapi.network.SapiHttpClients
import com.gallavio.sapi.models.BaseApiWrapper
import com.gallavio.sapi.models.profile.Email
import com.gallavio.sapi.utils.throwIfSAPIError
import com.gallavio.sapisync.sapi.SapiStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Single
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.IOException
import java.lang.reflect.Type

/**
 * The server calls on the e-mail addresses of the user's profile.
 */
class EmailValidationClient(private val configuration: Configuration) {

    private class EmailsData(val emails: List<Email>?)

    private class EmailData(val email: Email?)

    private class EmailRequest(val address: String)

    private val httpClient: OkHttpClient by lazy { SapiHttpClients.authenticated(configuration) }
    private val gson = Gson()

    fun getEmails(): Single<List<Email>> = Single.fromCallable {
        val request = request(PROFILE_PATH).build()
        execute<EmailsData>(request, object : TypeToken<BaseApiWrapper<EmailsData>>() {}.type).emails ?: emptyList()
    }

    /**
     * Adds the address to the profile; the answer is the stored address with its status.
     */
    fun saveEmail(address: String): Single<Email> = post(EMAILS_PATH, address)

    /**
     * Asks the server to send the validation message to the address.
     */
    fun sendValidationEmail(address: String): Single<Email> = post(VALIDATION_PATH, address)

    private fun post(path: String, address: String): Single<Email> = Single.fromCallable {
        val request = request(path).post(RequestBody.create(JSON, gson.toJson(EmailRequest(address)))).build()
        execute<EmailData>(request, object : TypeToken<BaseApiWrapper<EmailData>>() {}.type).email
                ?: throw IOException("No e-mail in the answer to $path")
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
        private const val PROFILE_PATH = "profile"
        private const val EMAILS_PATH = "profile/emails"
        private const val VALIDATION_PATH = "profile/emails/validation"
        private val JSON = MediaType.get("application/json; charset=utf-8")
    }
}
