/*
 * Caches whether the terms and conditions are accepted in a Store, in front of an online
 * repository. A read with nothing cached fetches the status online and saves it. A cached status
 * older than a day is still returned, while a background fetch rewrites the cache. Accepting goes
 * online and then refetches, so the cache follows.
 */
package com.gallavio.termsandcondition.repository

import com.gallavio.client.controller.Store
import com.gallavio.util.RXUtils

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class CachedTermsAndConditionsRepository(
    private val onlineRepository: ITermsAndConditionRepository,
    private val store: Store
) : ITermsAndConditionRepository {

    override fun acceptTermsAndConditions(): Completable {
        // concatWith starts the refetch only after the online accept completes; a failed accept
        // skips it.
        return onlineRepository.acceptTermsAndConditions().concatWith(getAndUpdate().ignoreElement())
    }

    override fun isTermsAndConditionsAccepted(): Single<Boolean> {
        // The refresh is fire-and-forget: its errors are only logged, and this call still emits
        // the stale cached value.
        return retrieveFromStore().doAfterSuccess { if (isExpired(it)) getAndUpdate().subscribeOn(Schedulers.io())
            .subscribe(RXUtils.doNothing(), RXUtils.LOG_ERROR) }
            .map { it.accepted }.switchIfEmpty(getAndUpdate())
    }


    /**
     * Each successful fetch is saved with the current time, which restarts the one-day expiry.
     */
    fun getAndUpdate(): Single<Boolean> = onlineRepository.isTermsAndConditionsAccepted().subscribeOn(Schedulers.io())
        .doAfterSuccess { saveIt(it) }

    private fun saveIt(accepted: Boolean) {
        store.put(KEY, AcceptanceStatus(accepted, System.currentTimeMillis()))
    }

    private fun retrieveFromStore(): Maybe<AcceptanceStatus> = store.get(KEY, AcceptanceStatus::class.java)

    /**
     * Check if the cached acceptance status expired and needs a refresh. Data is requested every day.
     *
     * @param acceptanceStatus The data to check
     * @return true when the data are expired, false otherwise
     */
    private fun isExpired(acceptanceStatus: AcceptanceStatus): Boolean {
        // 86400000 ms is 24 hours; abs makes a date more than a day in the future count as expired
        // too.
        return Math.abs(acceptanceStatus.date - System.currentTimeMillis()) > 86400000
    }

    data class AcceptanceStatus(val accepted: Boolean, val date: Long)

    companion object {
        private const val KEY = "terms_and_condition_acceptance_status"
    }
}
