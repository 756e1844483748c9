package com.gallavio.emailvalidation

import com.gallavio.client.configuration.Configuration
import com.gallavio.sapi.models.profile.Email
import com.gallavio.sapi.network.SapiRestClient
import io.reactivex.Single
import java.io.IOException

/**
 * The server calls on the e-mail addresses of the user's profile.
 */
class EmailValidationClient(configuration: Configuration) {

    private class EmailsData(val emails: List<Email>?)

    private class EmailData(val email: Email?)

    private class EmailRequest(val address: String)

    private val restClient = SapiRestClient(configuration)

    fun getEmails(): Single<List<Email>> = Single.fromCallable {
        restClient.get(PROFILE_PATH, EmailsData::class.java).emails ?: emptyList()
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
        restClient.post(path, EmailRequest(address), EmailData::class.java).email
                ?: throw IOException("No e-mail in the answer to $path")
    }

    companion object {
        private const val PROFILE_PATH = "profile"
        private const val EMAILS_PATH = "profile/emails"
        private const val VALIDATION_PATH = "profile/emails/validation"
    }
}
