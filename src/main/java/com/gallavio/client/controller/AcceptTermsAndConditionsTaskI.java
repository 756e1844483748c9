package com.gallavio.client.controller;

/**
 * Accepts the terms and conditions as part of the post-login tasks.
 */
public interface AcceptTermsAndConditionsTaskI {

    enum Result {
        SUCCESS,
        USER_DELETED,
        FAILED
    }

    Result run();
}
