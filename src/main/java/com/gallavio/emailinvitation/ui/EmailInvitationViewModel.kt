/*
 * Drives the email invitation card as an MVI loop. Intents become actions, and the processor turns
 * those actions into results. Its results are merged with refreshes from emailObservable and
 * folded by scan into an EmailInvitationState. Each real state maps to at most one localized view
 * state, and results that carry a user message are also pushed as events through viewEvents.
 * processIntents must be called before viewStates is subscribed, because the getter builds its
 * chain from whatever intents stream is stored at that moment.
 */
package com.gallavio.emailinvitation.ui

import android.accounts.AccountManager

import com.gallavio.androidsdk.R
import com.gallavio.client.localization.Localization
import com.gallavio.emailvalidation.EmailProfileProcessorHolder
import com.gallavio.emailvalidation.EmailValidationAction
import com.gallavio.emailvalidation.EmailValidationEvent
import com.gallavio.emailvalidation.EmailValidationResult
import com.gallavio.permission.PermissionsCheckI
import com.gallavio.sapi.SAPIException
import com.gallavio.sapi.models.profile.Email
import com.gallavio.util.viewmodel.BaseViewModel
import com.jakewharton.rxrelay2.PublishRelay

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

class EmailInvitationViewModel(
    internal val emailObservable: Observable<List<Email>>,
    private val localization: Localization,
    internal val processorHolder: EmailProfileProcessorHolder,
    private val accountManager: AccountManager,
    private val permissionsCheck: PermissionsCheckI
) : BaseViewModel<EmailInvitationIntent, EmailInvitationViewState> {

    companion object {
        /**
         * Context name passed with every error-code lookup in notifyUnknownError and
         * notifySapiError.
         */
        private val emailValidationContext = "emailvalidation"
    }

    /**
     * Starts as never(), so a viewStates subscription made before processIntents gets nothing from
     * intents; only emailObservable results still flow through the merged chain.
     */
    private var intents: Observable<EmailInvitationIntent> = Observable.never()
    /**
     * A PublishRelay replays nothing, so subscribers only see events pushed after they subscribe,
     * and the relay itself never terminates.
     */
    private val events: PublishRelay<EmailValidationEvent> = PublishRelay.create()

    /**
     * The scan seed NoState is swapped for an empty, not-loading RealState before the first result
     * is applied, so reduce only ever receives real states.
     */
    internal val reducer = BiFunction<EmailInvitationState, EmailValidationResult, EmailInvitationState> { previousState, result ->
        when (previousState) {
            is EmailInvitationState.RealState -> reduce(previousState, result)
            else -> reduce(EmailInvitationState.RealState.default(), result)
        }
    }

    // Turns actions into results, publishes their events and reduces them into view states
    private val transformer: ObservableTransformer<EmailValidationAction, EmailInvitationViewState> =
        ObservableTransformer { actions ->
            actions.compose(processorHolder.actionProcessor)
                .mergeWith(emailObservable.map { EmailValidationResult.RefreshResult(it) })
                .onErrorReturn { toError(it) }
                .doOnNext { sendEvents(it) }
                .scan<EmailInvitationState>(EmailInvitationState.NoState, reducer)
                .ofType(EmailInvitationState.RealState::class.java)
                .flatMapMaybe { toViewState(it) }
        }

    /**
     * Only stores the stream; nothing is subscribed until viewStates is.
     */
    override fun processIntents(intents: Observable<EmailInvitationIntent>) {
        this.intents = intents
    }

    /**
     * Each read builds a new chain, so every subscriber resubscribes to intents, the processor and
     * emailObservable, and results are moved to the main thread only at the end.
     */
    override val viewStates: Observable<EmailInvitationViewState>
        get() = intents.observeOn(Schedulers.io())
            .map(::toAction)
            .compose(transformer)
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Events are accepted in doOnNext, before the main-thread switch applied to viewStates, so
     * this stream is not moved to the main thread by this class.
     */
    val viewEvents: Observable<EmailValidationEvent>
        get() = events

    private fun reduce(state: EmailInvitationState.RealState, result: EmailValidationResult): EmailInvitationState.RealState {
        // Every result except OperationStarted ends loading and clears the last error; e.g.
        // loading=true followed by EmailUpdated yields loading=false with that email stored.
        val newState = state.copy(loading = false, errorCode = null)
        // RefreshResult discards the previous state entirely, taking the fresh list with the
        // default loading and errorCode.
        return when (result) {
            is EmailValidationResult.RefreshResult -> EmailInvitationState.RealState(result.emails)
            is EmailValidationResult.EmailUpdated -> newState.put(result.email)
            is EmailValidationResult.OperationStarted -> newState.copy(loading = true)
            is EmailValidationResult.Error.SapiError -> newState.copy(loading = false, errorCode = result.errorCode)
            is EmailValidationResult.Error.UNKNOWN -> newState.copy(loading = false, errorCode = "generic")
            is EmailValidationResult.EmailValidationSent -> newState.put(result.email)
        }
    }

    /**
     * A failure of emailObservable becomes one Error result (the processor turns its own failures
     * into results). onErrorReturn then completes the stream, so no later results arrive.
     */
    internal fun toError(error: Throwable): EmailValidationResult =
        when (error) {
            is SAPIException -> EmailValidationResult.Error.SapiError(errorCode = error.code)
            else -> EmailValidationResult.Error.UNKNOWN
        }

    /**
     * Runs on every result before it is reduced; results with no user message, such as a refresh
     * or an operation start, produce no event.
     */
    internal fun sendEvents(result: EmailValidationResult) {
        when (result) {
            is EmailValidationResult.EmailValidationSent -> notifyValidationEvent(result.email.address)
            is EmailValidationResult.EmailUpdated -> notifyEmailUpdatedEvent(result.email.address)
            is EmailValidationResult.Error.SapiError -> notifySapiError(result.errorCode)
            is EmailValidationResult.Error.UNKNOWN -> notifyUnknownError()
            else -> Unit
        }
    }

    /**
     * Uses the same "generic" code that reduce stores for unknown errors.
     */
    private fun notifyUnknownError() {
        events.accept(EmailValidationEvent.Error(localization.getLanguageWithErrorCode("generic", emailValidationContext)))
    }

    private fun notifySapiError(errorCode: String) {
        events.accept(EmailValidationEvent.Error(localization.getLanguageWithErrorCode(errorCode, emailValidationContext)))
    }

    /**
     * The localized text carries a literal ${EMAIL} placeholder that is replaced by the address; a
     * text without it passes through unchanged.
     */
    private fun notifyValidationEvent(emailAddress: String) {
        events.accept(
            EmailValidationEvent.ValidationEmailSent(
                localization.getLanguage("email_validation_event_email_just_sent").replace("\${EMAIL}", emailAddress)
            )
        )
    }

    /**
     * Same placeholder substitution as notifyValidationEvent, applied to the updated-email text.
     */
    private fun notifyEmailUpdatedEvent(emailAddress: String) {
        events.accept(
            EmailValidationEvent.EmailUpdated(
                localization.getLanguage("email_validation_event_email_updated").replace("\${EMAIL}", emailAddress)
            )
        )
    }

    /**
     * One action per intent; only SaveEmail carries data, the email to save.
     */
    private fun toAction(intent: EmailInvitationIntent): EmailValidationAction = when (intent) {
        is EmailInvitationIntent.SendValidationEmail -> EmailValidationAction.SendValidationEmail
        is EmailInvitationIntent.RefreshView -> EmailValidationAction.RefreshView
        is EmailInvitationIntent.SaveEmail -> EmailValidationAction.SaveEmail(intent.email)
    }

    /**
     * Returns an empty Maybe when nothing should be shown, which flatMapMaybe turns into no
     * emission for that state.
     */
    internal fun toViewState(state: EmailInvitationState.RealState): Maybe<EmailInvitationViewState> {
        return if (state.emails.isEmpty()) {
            viewStateNoEmail(state.loading)
        } else {
            val notValidEmail = findNotValidEmail(state.emails)

            if (notValidEmail != null) {
                // Only VALIDATING and NOT_YET_VALIDATED have a card; any other status of the email
                // found here yields no view state.
                return when (notValidEmail.status) {
                    Email.Status.VALIDATING -> viewStateValidating(notValidEmail.address, state.loading)
                    Email.Status.NOT_YET_VALIDATED -> viewStateNotYetValidated(notValidEmail.address, state.loading)
                    else -> noState()
                }
            } else {
                // When the list is non-empty and findNotValidEmail finds nothing, no view state is
                // emitted for this state.
                noState()
            }
        }
    }

    /**
     * Shown when the user has no email: the address field is editable and prefilled with a
     * suggestion, and the verify button is hidden.
     */
    private fun viewStateNoEmail(loading: Boolean) = Maybe.just(
        EmailInvitationViewState(
            cardImage = R.drawable.card_email,
            title = localization.getLanguage("email_invitation_title_no_emails"),
            mainText = localization.getLanguage("email_invitation_main_text_no_emails"),
            suggestedEmailAddress = suggestedEmailAddress(),
            editableEmailAddress = true,
            showVerifyButton = false,
            verifyButtonText = "",
            loading = loading
        )
    )

    /**
     * Address is fixed to the pending email and the verify button is shown; it differs from
     * viewStateValidating only in image and texts.
     */
    private fun viewStateNotYetValidated(email: String, loading: Boolean) = Maybe.just(
        EmailInvitationViewState(
            cardImage = R.drawable.card_email,
            title = localization.getLanguage("email_invitation_title_not_yet_validated"),
            mainText = localization.getLanguage("email_invitation_main_text_not_yet_validated").replace("\${EMAIL}", email),
            suggestedEmailAddress = email,
            editableEmailAddress = false,
            showVerifyButton = true,
            verifyButtonText = localization.getLanguage("email_invitation_verify_button_text_not_yet_validated"),
            loading = loading
        )
    )

    private fun viewStateValidating(email: String, loading: Boolean) = Maybe.just(
        EmailInvitationViewState(
            cardImage = R.drawable.card_email_sent,
            title = localization.getLanguage("email_invitation_title_validating"),
            mainText = localization.getLanguage("email_invitation_main_text_validating").replace("\${EMAIL}", email),
            suggestedEmailAddress = email,
            editableEmailAddress = false,
            showVerifyButton = true,
            verifyButtonText = localization.getLanguage("email_invitation_verify_button_text_validating"),
            loading = loading
        )
    )

    /**
     * A Maybe that completes empty, so flatMapMaybe emits nothing for this state.
     */
    private fun noState(): Maybe<EmailInvitationViewState> = Maybe.empty()

    /**
     * First account name, or an empty string when the permission is missing or no Google account
     * exists.
     */
    private fun suggestedEmailAddress() =
        googleEmailAddresses().firstOrNull() ?: ""

    /**
     * Reading accounts depends on the contacts permission check; without it the list is empty and
     * AccountManager is not called.
     */
    private fun googleEmailAddresses(): List<String> =
        if (permissionsCheck.isContactsPermissionGranted) {
            // "com.google" is the Android account type of Google accounts, and each account's name
            // is taken as an address.
            accountManager.getAccountsByType("com.google").map { it.name }
        } else {
            emptyList<String>()
        }

    /**
     * Fold state for scan; NoState exists only as the scan seed and is dropped by ofType.
     */
    internal sealed class EmailInvitationState {
        data class RealState(val emails: List<Email>, val loading: Boolean = false, val errorCode: String? = null) : EmailInvitationState() {
            /**
             * Returns a new state; the existing list is never mutated.
             */
            fun put(email: Email): RealState {
                val emailToUpdate = emails.find { it.address == email.address }

                // A new address replaces the email that findNotValidEmail picks, if any, and is
                // appended; e.g. if it picks b, [a, b] plus c becomes [a, c].
                return if (emailToUpdate == null) {
                    // toMutableList copies, so the previous state's list stays unchanged.
                    val newEmails = emails.toMutableList()
                    findNotValidEmail(newEmails)?.let { newEmails.remove(it) }
                    newEmails.add(email)
                    copy(emails = newEmails.toList())
                } else {
                    // Known address: every entry with that address is replaced in place, keeping
                    // list order and size.
                    val newEmails = emails.map {
                        if (it.address == emailToUpdate.address) email else it
                    }
                    copy(emails = newEmails)
                }
            }

            companion object {
                /**
                 * Starting point the reducer uses when it meets NoState.
                 */
                fun default() = RealState(emptyList())
            }
        }

        object NoState : EmailInvitationState()
    }
}
