/*
 * Works out which startup phase comes after the screen the user is on. The current screen is
 * mapped to a phase and the phase order is looked up. The result is the first later phase whose
 * display check passes. The order depends on a server capability and is rebuilt on every call. The
 * terms repository and purchase checker are waited on with blockingGet, so the calling thread
 * stalls until they answer.
 */
package com.gallavio.client.ui.startupflow

import com.gallavio.client.configuration.Configuration
import com.gallavio.client.controller.Controller
import com.gallavio.client.controller.ServerCaps
import com.gallavio.client.customization.Customization
import com.gallavio.functional.Supplier
import com.gallavio.termsandcondition.repository.ITermsAndConditionRepository
import com.gallavio.util.Log

import io.reactivex.Single

class AppFlowNavigator(private val configuration: Configuration,
                       private val customization: Customization,
                       private val checker: Supplier<Single<Boolean>>,
                       private val termsAndConditionsRepository: ITermsAndConditionRepository) {

    companion object {
        internal val TAG_LOG = AppFlowNavigator::class.java.simpleName
    }

    /**
     * Declaration order is not flow order; getOrderedPhases defines the sequence.
     */
    enum class StartupPhase {
        HOME,
        UNDEFINED,
        TERMS_OF_SERVICE,
        SPLASH,
        LOGIN,
        WELCOME,
        EMAIL_REQUEST,
        PURCHASE_SINGLE_PLAN,
    }

    /**
     * A repository error counts as not accepted, so the terms screen is shown again rather than
     * skipped.
     */
    private fun isAcceptedTermsAndConditions(): Boolean {
        val accepted: Boolean = termsAndConditionsRepository
                .isTermsAndConditionsAccepted()
                .onErrorReturn { false }
                .blockingGet()
        Log.info(TAG_LOG, "terms and conditions from repository: $accepted")
        return accepted
    }

    /**
     * The orders differ only in where EMAIL_REQUEST sits: before TERMS_OF_SERVICE, or after
     * PURCHASE_SINGLE_PLAN. If the caps lookup throws, the email-first order is used.
     */
    private fun getOrderedPhases() = try {
        if (ServerCaps.from(configuration).isSupported(ServerCaps.Feature.EMAIL_REQUEST_BEFORE_TERMS_AND_CONDITIONS)) {
            listOf(StartupPhase.SPLASH,
                   StartupPhase.UNDEFINED,
                   StartupPhase.LOGIN,
                   StartupPhase.WELCOME,
                   StartupPhase.EMAIL_REQUEST,
                   StartupPhase.TERMS_OF_SERVICE,
                   StartupPhase.PURCHASE_SINGLE_PLAN,
                   StartupPhase.HOME)
        } else {
            listOf(StartupPhase.SPLASH,
                   StartupPhase.UNDEFINED,
                   StartupPhase.LOGIN,
                   StartupPhase.WELCOME,
                   StartupPhase.TERMS_OF_SERVICE,
                   StartupPhase.PURCHASE_SINGLE_PLAN,
                   StartupPhase.EMAIL_REQUEST,
                   StartupPhase.HOME)
        }
    } catch (t: Throwable) {
        // On error checking server caps, use the order without checking for server caps
        listOf(StartupPhase.SPLASH,
               StartupPhase.UNDEFINED,
               StartupPhase.LOGIN,
               StartupPhase.WELCOME,
               StartupPhase.EMAIL_REQUEST,
               StartupPhase.TERMS_OF_SERVICE,
               StartupPhase.PURCHASE_SINGLE_PLAN,
               StartupPhase.HOME)
    }

    fun getNextScreenInFlow(currentScreen: Controller.ScreenID): StartupPhase {
        val currentPhase = when (currentScreen) {
            Controller.ScreenID.SPLASH_SCREEN_ID -> StartupPhase.SPLASH
            Controller.ScreenID.TERMS_OF_SERVICE_SCREEN_ID -> StartupPhase.TERMS_OF_SERVICE
            Controller.ScreenID.EMAIL_REQUEST_SCREEN_ID -> StartupPhase.EMAIL_REQUEST
            Controller.ScreenID.LOGIN_SCREEN_ID,
            Controller.ScreenID.SIGNUP_SCREEN_ID,
            Controller.ScreenID.OAUTH2_WEBVIEW_SCREEN_ID,
            Controller.ScreenID.MOBILECONNECT_LOGIN_SCREEN,
            Controller.ScreenID.SSO_LOGIN_SCREEN_ID,
            Controller.ScreenID.WELCOME_SCREEN_ID -> StartupPhase.WELCOME
            else -> StartupPhase.UNDEFINED
        }

        // Example: LOGIN_SCREEN_ID maps to WELCOME at index 3, so the search starts at index 4
        // (EMAIL_REQUEST in the email-first order).
        var pos = getOrderedPhases().indexOf(currentPhase)
        if (pos < 0) {
            pos = getOrderedPhases().indexOf(StartupPhase.UNDEFINED)
        }
        // first() tests phases lazily in order, so blocking checks run only for phases actually
        // reached. The mapping never yields HOME, and HOME is always last and always displayed, so
        // a match is always found.
        return getOrderedPhases().subList(pos + 1, getOrderedPhases().size).first(this::isToBeDisplayed)

    }

    private fun isToBeDisplayed(startupPhase: StartupPhase) = when (startupPhase) {
        StartupPhase.SPLASH -> true
        StartupPhase.TERMS_OF_SERVICE -> !isAcceptedTermsAndConditions()
        StartupPhase.HOME -> true
        StartupPhase.EMAIL_REQUEST -> customization.isEmailRequestScreenEnabled && configuration.emailRequestPending
        StartupPhase.UNDEFINED -> false
        // doOnError only logs, so a checker failure is rethrown by blockingGet out of
        // getNextScreenInFlow.
        StartupPhase.PURCHASE_SINGLE_PLAN -> checker.get()
                .doOnError { e -> Log.error(TAG_LOG, "error checking if we need to show purchase screen", e) }
                .blockingGet()
        // LOGIN and WELCOME exclude each other. With a credentials check pending, basic auth plus
        // a forced-logout warning gives LOGIN, and any other case gives WELCOME.
        StartupPhase.LOGIN -> configuration.isCredentialsCheckPending &&
                customization.getAuthTypeDefault() == Configuration.AUTH_TYPE_BASIC &&
                configuration.isForceLogoutWarning
        StartupPhase.WELCOME -> configuration.isCredentialsCheckPending &&
                !(customization.getAuthTypeDefault() == Configuration.AUTH_TYPE_BASIC && configuration.isForceLogoutWarning)
    }
}
