/*
 * Drives login against the SAPI server and handles its outcome. login() resets the shared
 * SapiStore and starts a SapiLoginThread. That thread checks connectivity, shows a progress dialog
 * and logs in through a SapiSyncHandler. It then wipes local data if a different user logged in,
 * and runs the server-caps, language and post-login steps. performPostLoginTasks sends analytics,
 * optionally runs the terms task and notifies the LoginSuccessfulListener. Exceptions during login
 * go to loginFailed, which marks credentials as pending and then shows plan selection, the
 * user-disabled handler or a localized error. Protected factory methods let subclasses replace the
 * thread, handlers and helpers.
 */
package com.gallavio.client.controller;

import com.gallavio.analytics.Analytics;
import com.gallavio.analytics.constants.Event;
import com.gallavio.analytics.constants.ExtraKey;
import com.gallavio.analytics.constants.ExtraValue;
import com.gallavio.analytics.monitor.AnalyticsExtras;
import com.gallavio.client.account.SubscriptionHandler;
import com.gallavio.client.account.SubscriptionInfo;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.localization.LocalizationUtils;
import com.gallavio.client.refreshable.RefreshablePluginManager;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.client.ui.OAuth2WebViewScreen;
import com.gallavio.client.ui.Screen;
import com.gallavio.dal.DiscardedFeatureRepository;
import com.gallavio.dal.DiscardedTodayFeatureRepository;
import com.gallavio.domain.profile.ProfileHelper;
import com.gallavio.domain.profile.ProfileModel;
import com.gallavio.functional.Optional;
import com.gallavio.platform.DialogManager;
import com.gallavio.platform.NetworkStatus;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.sapisync.SapiException;
import com.gallavio.sapisync.SapiSyncHandler;
import com.gallavio.sapisync.sapi.SapiStore;
import com.gallavio.sync.LogoutTrigger;
import com.gallavio.util.Log;
import com.gallavio.util.StringUtil;
import com.gallavio.util.bus.Bus;

import javax.annotation.Nullable;

public abstract class AuthenticationController {

    private static final String TAG_LOG = AuthenticationController.class.getSimpleName();

    /**
     * Static, so one id is shared by every instance, and -1 means no progress dialog is open.
     * showProgressDialog stores the id returned by the DisplayManager. hideProgressDialog
     * dismisses it and puts -1 back, so hiding again does nothing.
     */
    private static int pDialogId = -1;

    protected Screen screen;
    protected Controller controller;
    protected Configuration configuration;
    protected Localization localization;
    protected DisplayManager displayManager;
    protected RefreshablePluginManager refreshablePluginManager;
    protected NetworkStatus networkStatus;
    protected UserDataDeleter userDataDeleter;

    protected final LoginSuccessfulListener loginSuccessfulListener;

    /**
     * Empty until setAcceptTermsAndConditionsTask supplies a task; while it is empty,
     * performPostLoginTasks skips the terms step.
     */
    protected Optional<AcceptTermsAndConditionsTaskI> acceptTermsAndConditionsTask = Optional.empty();
    private IUserDisabledHandler userDisabledHandler;
    private final DialogManager dialogManager;

    /**
     * Copies the configuration, localization, display manager and plugin manager from the
     * controller once. A null userDisabledHandler is replaced by the default one from
     * createUserDisabledHandler. That handler's lambda reads configuration, localization, screen
     * and dialogManager only when it runs, so assigning dialogManager after it is harmless.
     */
    public AuthenticationController(Screen screen, Controller controller,
                                    LoginSuccessfulListener listener,
                                    @Nullable IUserDisabledHandler userDisabledHandler,
                                    DialogManager dialogManager) {
        this.screen = screen;
        this.controller = controller;
        this.configuration = controller.getConfiguration();
        this.localization = controller.getLocalization();
        this.displayManager = controller.getDisplayManager();
        this.refreshablePluginManager = controller.getRefreshablePluginManager();
        this.networkStatus = PlatformFactory.createNetworkStatus();
        this.userDataDeleter = PlatformFactory.createUserDataDeleter(controller);
        this.loginSuccessfulListener = listener;
        this.userDisabledHandler = userDisabledHandler == null ? createUserDisabledHandler() : userDisabledHandler;
        this.dialogManager = dialogManager;
    }

    /**
     * Null is accepted here, because getUserDisabledHandler rebuilds the default handler the next
     * time a disabled user is handled.
     */
    public void setUserDisabledHandler(IUserDisabledHandler userDisabledHandler) {
        this.userDisabledHandler = userDisabledHandler;
    }

    public AuthenticationController(Screen screen, Controller controller,
                                    LoginSuccessfulListener listener, DialogManager dialogManager) {
        this(screen, controller, listener, null, dialogManager);
    }

    public void setAcceptTermsAndConditionsTask(AcceptTermsAndConditionsTaskI acceptTermsAndConditionsTask) {
        // A null task becomes an empty Optional, which switches the terms step off.
        this.acceptTermsAndConditionsTask = Optional.ofNullable(acceptTermsAndConditionsTask);
    }

    /**
     * Login to the server.
     * Starts an asynchronous thread that uses Sapi to enforce authentication and manages the login process.
     * The loginSuccessfulListener is notified asynchronously on success; failures are shown to the user
     */
    public void login() {
        // Reset the authentication. It will be done again by the login thread
        SapiStore.getInstance().reset();
        SapiLoginThread loginThread = getSapiLoginThread();

        // The login runs on the new thread, so login() returns at once. The outcome reaches the
        // user through the listener, dialogs or messages.
        loginThread.start();
    }

    protected SapiLoginThread getSapiLoginThread() {
        return new SapiLoginThread();
    }

    protected class SapiLoginThread extends Thread {

        @Override
        public void run() {
            executeLoginOperation();
        }

        public void executeLoginOperation() {
            // A null networkStatus skips the connectivity check. When offline, the method returns
            // before the try block. No progress dialog is shown, loginFailed is not called, and
            // the log level and pending-credentials flag stay untouched.
            if (networkStatus != null && !networkStatus.isConnected()) {
                showMessage(localization.getLanguage("login_signin_network_error"));
                return;
            }
            try {
                // The finally block restores the previous level on every path.
                configuration.setTempLogLevel(Log.TRACE);
                // Read before logging in, so that a switch of account can be detected
                // afterwards.
                String previousLoggedUserId = configuration.getProfileModel().getUserid();
                // Shows the progress dialog, which performPostLoginTasks or loginFailed hides
                // again.
                loginStarted();
                SapiSyncHandler sapiSyncHandler = createSapiSyncHandler();

                // Perform SAPI login
                sapiSyncHandler.login();
                // Another account than the last one logged in starts from clean data, reset
                // before its own is fetched
                if (previousLoggedUserId != null
                        && !previousLoggedUserId.equals(SapiStore.getInstance().getUserId())) {
                    // Example: the previous id is u1 and SapiStore now reports u2, so user data
                    // and discarded hints are wiped. A first login with no previous id, or the
                    // same id again, keeps them.
                    resetUserData();
                    resetUserDiscardedHints();
                }
                ProfileHelper profileHelper = createProfileHelper();
                ProfileModel userProfile = profileHelper.getUserProfile();
                // The configured username is preferred; when it is null or empty, the profile's
                // user id is used instead.
                String statsUsername = configuration.getUsername();
                if (StringUtil.isNullOrEmpty(configuration.getUsername())) {
                    statsUsername = userProfile.getUserid();
                }

                boolean oauth2Credentials = configuration.getCredentialsProvider().isOAuth2Credentials();
                // Unlike the reset above, this compares with the user id from the fetched profile.
                // It needs OAuth2 credentials and both ids present. The flag is saved at once
                // rather than in the finally block.
                if (oauth2Credentials
                        && previousLoggedUserId != null
                        && userProfile.getUserid() != null
                        && !previousLoggedUserId.equals(userProfile.getUserid())) {
                    // The OAuth2 account differs from the previously logged one
                    configuration.setLoginAccountChanged(true);
                    configuration.save();
                }

                // Since we have performed a SAPI login, we can set the credentials check to false
                configuration.setCredentialsCheckPending(false);
                // The logout disabled them
                controller.getNotificationController().enableNotifications();

                startServerCapsCheck();
                checkLanguage();
                performPostLoginTasks(statsUsername);

                // Runs even when performPostLoginTasks returned early because the terms task
                // reported USER_DELETED, since that return only leaves the called method.
                profileHelper.updateVeryFirstSyncConfiguration();

            } catch(SapiException e) {

                // loginFailed runs before the 403 check. For HTTP-403, the user-disabled handler
                // inside loginFailed has therefore already run when the logout trigger is posted
                // on the bus.
                loginFailed(e);

                if ("HTTP-403".equals(e.getCode())) {
                    Log.debug(TAG_LOG, "Sending message after 403 error");
                    Bus.getInstance().sendMessage(LogoutTrigger.Cause.UserDisabled.getTrigger());
                }

            } catch (Exception e) {
                // Any other failure takes the same path without the bus message, including a
                // runtime error thrown by performPostLoginTasks or the profile steps.
                loginFailed(e);

            } finally {
                configuration.restoreLogLevel();
                // Persists whatever the steps above changed, on every exit path, after the log
                // level has been put back.
                configuration.save();
            }
        }

        protected void checkLanguage() {
            UserLanguageHandler userLanguageHandler = new UserLanguageHandler(controller);
            userLanguageHandler.saveUserLanguageStatus(false);
        }
        
        protected void startServerCapsCheck() {
            SubscriptionHandler subscriptionHandler = getSubscriptionHandler();
            ServerCapsHandler serverCapsHandler = new ServerCapsHandler(configuration,
                                                                        subscriptionHandler);
            // Both flags are passed as false; loginFailed starts the same check with the same
            // flags before showing plan selection.
            serverCapsHandler.startServerCapsCheck(false, false);
        }

        private void loginStarted() {
            if (Log.isLoggable(Log.INFO)) {
                Log.info(TAG_LOG, "Login started");
            }
            String progressMessage = localization.getLanguage("logging_in_message");
            showProgressDialog(progressMessage);
        }
    }

    /**
     * The steps run in this order: login analytics event, refresh of external services, family hub
     * update, optional terms task, crouton cleanup, clearing the force-logout warning, listener
     * notification and alert timestamp. Exceptions are not caught here and reach the caller, which
     * on the login thread means loginFailed. The finally block hides the progress dialog on every
     * exit.
     */
    public void performPostLoginTasks(String username) {
        if (Log.isLoggable(Log.TRACE)) {
            Log.trace(TAG_LOG, "performPostLoginTasks");
        }

        try {
            AnalyticsExtras extras = new AnalyticsExtras();
            extras.put(ExtraKey.PHASE, ExtraValue.ACCOUNT_PHASE_SUCCESSFUL);

            Analytics.monitor.sendEvent(Event.LOGIN, extras);
            controller.getExternalServices().refreshAllServices(null);

            //Refresh family hub state
            new FamilyHubActionHandler(controller).updateFamilyMembersAndEnabledStatus();

            //ACCEPT TERMS AND CONDITIONS
            if (acceptTermsAndConditionsTask.isPresent()) {
                AcceptTermsAndConditionsTaskI.Result result = acceptTermsAndConditionsTask.get().run();
                // A deleted user stops the flow here: croutons stay, the force-logout warning flag
                // is left as it was, and the listener is never told of success.
                if (result == AcceptTermsAndConditionsTaskI.Result.USER_DELETED) return;
            }

            //Cancel all croutons (for example you can be already logged and there is an informing crouton)
            displayManager.cancelAllCroutons(screen.getUiScreen());

            controller.getConfiguration().setForceLogoutWarning(false);

            // When reached through login(), this call runs on the SapiLoginThread rather than on
            // the thread that called login().
            loginSuccessfulListener.onLoginSuccessful();

            // Record timestamp for Native Notification User Alert
            configuration.setLastNativeNotificationUserAlertTimestamp(System.currentTimeMillis());

        } finally {
            hideProgressDialog();
        }
    }

    private void showProgressDialog(String progressMessage) {
        pDialogId = displayManager.showProgressDialog(screen, progressMessage);
    }

    private void hideProgressDialog() {
        if (pDialogId != -1)  {
            displayManager.dismissProgressDialog(screen, pDialogId);
            pDialogId = -1;
        }
    }

    protected void showMessage(String message) {
        dialogManager.showAlertDialog(screen, message);
    }

    /**
     * Only a SapiException with code HTTP-402 counts; any other exception type returns false.
     */
    protected static boolean isPaymentRequiredException(Exception e) {
        if (e instanceof SapiException) {
            SapiException se = (SapiException)e;
            return se.getCode().equals("HTTP-402");
        }
        return false;
    }

    /**
     * The same check for HTTP-403, which loginFailed uses to route to the user-disabled handler.
     */
    protected static boolean isUserDisabledException(Exception e) {
        if (e instanceof SapiException) {
            SapiException se = (SapiException) e;
            return se.getCode().equals("HTTP-403");
        }
        return false;
    }

    protected void showPlanSelectionScreen(String triggerReason) {
        displayManager.hideScreen(screen);
        displayManager.showScreen(Controller.ScreenID.CHOOSE_SUBSCRIPTION_SCREEN_ID,
                triggerReason, null);
    }

    /**
     * Resets the user preferences in the configuration.
     *
     * @deprecated use {@link UserDataDeleter#resetUserData()}
     */
    @Deprecated
    public void resetUserConfig() {
        configuration.resetUserPreferences();
    }

    protected ProfileHelper createProfileHelper() {
        return new ProfileHelper(controller);
    }

    protected SapiSyncHandler createSapiSyncHandler() {
        return new SapiSyncHandler(configuration);
    }

    /**
     * Order matters here. First the pending-credentials flag is saved and the failure event is
     * sent. Then a payment-required error may divert to plan selection. Finally the progress
     * dialog is hidden and the error goes either to the user-disabled handler or to a localized
     * message.
     */
    protected void loginFailed(Exception e) {
        Log.error(TAG_LOG, "Login failed: ", e);

        // Since the credentials check failed, we have to store for later attempts
        configuration.setCredentialsCheckPending(true);
        configuration.save();

        AnalyticsExtras extras = new AnalyticsExtras();
        extras.put(ExtraKey.PHASE, ExtraValue.ACCOUNT_PHASE_FAILED);

        Analytics.monitor.sendEvent(Event.LOGIN, extras);

        if (isPaymentRequiredException(e)) {
            try {
                SubscriptionHandler subscriptionHandler = getSubscriptionHandler();

                SubscriptionInfo subscriptionInfo = null;
                try {
                    subscriptionInfo = subscriptionHandler.getCurrentSubscriptionInfo();
                } catch (SapiException pe) {
                    // SUB-1002 is treated as having no current subscription, leaving
                    // subscriptionInfo null. Other codes are rethrown to the outer catch.
                    if (!pe.getCode().equals("SUB-1002")) {
                        // Another error occurred
                        throw pe;
                    }
                }

                if (subscriptionInfo == null) {
                    // No current subscription: refresh the server caps before
                    // showing the plan selection screen
                    ServerCapsHandler serverCapsHandler = new ServerCapsHandler(configuration, subscriptionHandler);
                    serverCapsHandler.startServerCapsCheck(false, false);

                    showPlanSelectionScreen("paymentRequired");
                    // Hidden here because this return skips the hide further down.
                    hideProgressDialog();
                    return;
                }
            } catch (Exception pe) {
                Log.error(TAG_LOG, "error trying to get the current plan", pe);
            }
        }

        hideProgressDialog();

        if (isUserDisabledException(e)) {
            getUserDisabledHandler().handleUserDisabled();
            return;
        }

        String errorMessage = LocalizationUtils.getMessageFromException(e, localization);
        // An OAuth2 web login screen gets a try-again dialog so the login can restart; any other
        // screen gets a plain alert through the DialogManager.
        if (screen instanceof OAuth2WebViewScreen) {
            if (Log.isLoggable(Log.TRACE)) {
                Log.trace(TAG_LOG,"destroy and recreate the login process");
            }
            OAuth2WebViewScreen web = (OAuth2WebViewScreen)screen;
            web.tryAgainDialog(errorMessage);
        } else {
            showMessage(errorMessage);
        }
    }

    /**
     * Rebuilt lazily because setUserDisabledHandler may have stored null.
     */
    private IUserDisabledHandler getUserDisabledHandler() {
        if (userDisabledHandler == null) {
            userDisabledHandler = createUserDisabledHandler();
        }
        return userDisabledHandler;
    }

    private IUserDisabledHandler createUserDisabledHandler() {
        // The OAuth2 check is made when the handler runs, not when it is built. The ${APP_NAME}
        // placeholder in either message is replaced with the localized app_name string.
        return () -> {
            String errorMessage;
            boolean oauth2Credentials = configuration
                    .getCredentialsProvider().isOAuth2Credentials();
            if (oauth2Credentials) {
                errorMessage = StringUtil.replaceAll(
                        localization.getLanguage("status_user_disabled_on_login_oauth"),
                        "${APP_NAME}", localization.getLanguage("app_name"));
            } else {
                errorMessage = StringUtil.replaceAll(
                        localization.getLanguage("status_user_disabled_on_login"),
                        "${APP_NAME}", localization.getLanguage("app_name"));
            }
            if (screen instanceof OAuth2WebViewScreen) {
                if (Log.isLoggable(Log.TRACE)) {
                    Log.trace(TAG_LOG, "destroy and recreate the login process");
                }
                OAuth2WebViewScreen web = (OAuth2WebViewScreen) screen;
                web.tryAgainDialog(errorMessage);
            } else {
                showMessage(errorMessage);
            }
        };
    }

    protected SubscriptionHandler getSubscriptionHandler() {
        return new SubscriptionHandler(configuration);
    }

    public void resetUserData() {
        getUserDataDeleter().resetUserData();
    }

    /**
     * Returns the deleter that PlatformFactory made in the constructor. resetUserData goes through
     * this method, so a subclass override replaces the deleter used.
     */
    protected UserDataDeleter getUserDataDeleter() {
        return userDataDeleter;
    }

    public void resetUserDiscardedHints() {
        DiscardedFeatureRepository.getInstance().clear();
        DiscardedTodayFeatureRepository.getInstance().clear();
    }
}
