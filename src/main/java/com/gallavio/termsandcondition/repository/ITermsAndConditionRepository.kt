package com.gallavio.termsandcondition.repository

import io.reactivex.Completable
import io.reactivex.Single

/**
 * Where the acceptance of the terms and conditions by the user is read and recorded.
 */
interface ITermsAndConditionRepository {

    fun acceptTermsAndConditions(): Completable

    fun isTermsAndConditionsAccepted(): Single<Boolean>
}
