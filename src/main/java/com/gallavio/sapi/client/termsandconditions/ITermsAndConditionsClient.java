package com.gallavio.sapi.client.termsandconditions;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * The SAPI terms and conditions calls. Errors answered by SAPI arrive as SAPIException.
 */
public interface ITermsAndConditionsClient {

    Completable acceptTermsAndConditions();

    Single<Boolean> isTermsAndConditionsAccepted();
}
