/*
 * Maps the outcome of an accept-terms request to a Result. No throwable means SUCCESS, and a
 * SAPIException with code PAPI-0001 and data CBK-0001 means USER_DELETED. Anything else, including
 * other SAPIExceptions, means FAILED.
 */
package com.gallavio.client.controller;

import com.gallavio.sapi.SAPIException;

public class AcceptTermsAndConditionsUtils {

    public static AcceptTermsAndConditionsTaskI.Result buildResultFrom(Throwable throwable) {
        if (throwable == null) return AcceptTermsAndConditionsTaskI.Result.SUCCESS;

        if (throwable instanceof SAPIException) {
            SAPIException sapiException = (SAPIException) throwable;
            if ("PAPI-0001".equals(sapiException.getCode()) && "CBK-0001".equals(sapiException.getData())) {
                return AcceptTermsAndConditionsTaskI.Result.USER_DELETED;
            }
        }

        return AcceptTermsAndConditionsTaskI.Result.FAILED;
    }

}
