/*
 * Online repository that calls the terms-and-conditions client on the IO scheduler. When accepting
 * fails, it inspects the error and, for one specific SAPI code and data pair, posts a user-deleted
 * logout trigger on the bus.
 */
package com.gallavio.termsandcondition.repository

import com.gallavio.sapi.SAPIException
import com.gallavio.sapi.client.termsandconditions.ITermsAndConditionsClient
import com.gallavio.sync.LogoutTrigger
import com.gallavio.util.bus.BusService

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class OnlineTermsAndConditionsRepository(private val termsAndConditionsClient: ITermsAndConditionsClient) :
    ITermsAndConditionRepository {

    override fun acceptTermsAndConditions(): Completable =
        termsAndConditionsClient.acceptTermsAndConditions().subscribeOn(Schedulers.io()).doOnError(this::handleError)

    override fun isTermsAndConditionsAccepted(): Single<Boolean> =
        termsAndConditionsClient.isTermsAndConditionsAccepted().subscribeOn(Schedulers.io())

    private fun handleError(error: Throwable) {
        if (error is SAPIException) {
            // Both code and data must match. Other errors cause no side effect, and doOnError
            // still passes every error on to the subscriber.
            if ("PAPI-0001" == error.code && "CBK-0001" == error.data) {
                BusService.sendMessage(LogoutTrigger.Cause.UserDeleted.trigger)
            }
        }
    }
}
