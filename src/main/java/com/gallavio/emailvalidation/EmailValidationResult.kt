/*
 * Every action yields OperationStarted and then exactly one other result; a failure becomes an
 * Error instead of ending the stream.
 */
package com.gallavio.emailvalidation

import com.gallavio.sapi.models.profile.Email

/**
 * Outcome of an EmailValidationAction.
 */
sealed class EmailValidationResult {
    data class RefreshResult(val emails: List<Email>) : EmailValidationResult()
    data class EmailUpdated(val email: Email) : EmailValidationResult()
    object OperationStarted : EmailValidationResult()
    data class EmailValidationSent(val email: Email) : EmailValidationResult()

    sealed class Error : EmailValidationResult() {
        /**
         * Holds the code of a SAPIException; any other failure is UNKNOWN.
         */
        data class SapiError(val errorCode: String) : Error()
        object UNKNOWN : Error()
    }
}
