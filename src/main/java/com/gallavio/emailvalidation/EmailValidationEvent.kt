package com.gallavio.emailvalidation

/**
 * One-shot messages for the user, already localized.
 */
sealed class EmailValidationEvent {
    data class Error(val message: String) : EmailValidationEvent()
    data class ValidationEmailSent(val message: String) : EmailValidationEvent()
    data class EmailUpdated(val message: String) : EmailValidationEvent()
}
