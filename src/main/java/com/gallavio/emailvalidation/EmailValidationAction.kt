/*
 * Each action maps to one server call in EmailProfileProcessorHolder.process.
 */
package com.gallavio.emailvalidation

/**
 * Work asked of EmailProfileProcessorHolder.actionProcessor.
 */
sealed class EmailValidationAction {
    /**
     * With every address already validated, this ends as Error.UNKNOWN.
     */
    object SendValidationEmail : EmailValidationAction()
    object RefreshView : EmailValidationAction()
    data class SaveEmail(val email: String) : EmailValidationAction()
}
