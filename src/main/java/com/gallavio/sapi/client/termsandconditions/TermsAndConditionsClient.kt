/*
 * Sends the terms and conditions accept and status requests through this client's SapiRestClient,
 * each deferred until subscription.
 */
package com.gallavio.sapi.client.termsandconditions

import com.gallavio.client.configuration.Configuration
import com.gallavio.sapi.network.SapiRestClient
import com.google.gson.annotations.SerializedName

import io.reactivex.Completable
import io.reactivex.Single

/**
 * The SAPI terms and conditions calls over OkHttp and Gson.
 */
class TermsAndConditionsClient(configuration: Configuration) : ITermsAndConditionsClient {

    private val client = SapiRestClient(configuration)

    override fun acceptTermsAndConditions(): Completable = Completable.fromAction {
        // Any() serializes to an empty JSON object, so the request carries no fields; only an
        // error answer fails the Completable.
        client.post("terms/accept", Any())
    }

    override fun isTermsAndConditionsAccepted(): Single<Boolean> = Single.fromCallable {
        // An answer without data fails with IOException instead of emitting false.
        client.get("terms", TermsStatus::class.java).accepted
    }

    private class TermsStatus(@SerializedName("accepted") val accepted: Boolean = false)
}
