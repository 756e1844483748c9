package com.gallavio.emailvalidation

import com.gallavio.emailinvitation.ui.findNotValidEmail
import com.gallavio.sapi.SAPIException
import com.gallavio.sapi.models.profile.Email
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.Single

/**
 * Runs the e-mail validation actions against the server, one at a time in arrival order. Each
 * action first gives OperationStarted, then its result; a failure gives its Error, and later actions
 * still run.
 */
class EmailProfileProcessorHolder(private val client: EmailValidationClient) {

    /**
     * The e-mails each RefreshView action reads from the server.
     */
    val refreshedEmails: PublishRelay<List<Email>> = PublishRelay.create()

    val actionProcessor: ObservableTransformer<EmailValidationAction, EmailValidationResult> =
            ObservableTransformer { actions ->
                actions.concatMap { action ->
                    process(action).onErrorReturn(::toError).toObservable()
                            .startWith(EmailValidationResult.OperationStarted)
                }
            }

    private fun process(action: EmailValidationAction): Single<EmailValidationResult> = when (action) {
        is EmailValidationAction.RefreshView ->
            client.getEmails().doOnSuccess(refreshedEmails).map { EmailValidationResult.RefreshResult(it) }
        is EmailValidationAction.SaveEmail ->
            client.saveEmail(action.email).map { EmailValidationResult.EmailUpdated(it) }
        // The message goes to the address that is not validated yet.
        is EmailValidationAction.SendValidationEmail ->
            client.getEmails()
                    .map { findNotValidEmail(it) ?: throw IllegalStateException("No e-mail address to validate") }
                    .flatMap { client.sendValidationEmail(it.address) }
                    .map { EmailValidationResult.EmailValidationSent(it) }
    }

    private fun toError(error: Throwable): EmailValidationResult = when (error) {
        is SAPIException -> EmailValidationResult.Error.SapiError(errorCode = error.code)
        else -> EmailValidationResult.Error.UNKNOWN
    }
}
