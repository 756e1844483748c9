/*
 * Logs the user out and sends them to a screen where they can sign in again. Building a
 * LogoutHandler subscribes an inner handler to LogoutTrigger messages on BusService. That handler
 * drops triggers while a credentials check is pending, records which dialog to show, and calls one
 * of the four public logout methods. With OAuth2 and an SSO login screen, those methods open the
 * SSO logout activity. Otherwise, or if opening it throws, they run InternalLogoutHandler, which
 * does the shared teardown and then picks a restart screen. The invalid-credentials path runs the
 * internal teardown and its listener in every case.
 */
package com.gallavio.client.controller.logout;

import android.os.Bundle;

import com.gallavio.client.auth.firebase.FirebaseSDKWrapperFactory;
import com.gallavio.client.auth.firebase.FirebaseSDKWrapperI;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.Controller.ScreenID;
import com.gallavio.client.controller.RefreshTrigger;
import com.gallavio.client.customization.Customization;
import com.gallavio.client.engine.CancellableTask;
import com.gallavio.client.sso.SSOManager;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.concurrent.Task;
import com.gallavio.contacts.ContactsSync;
import com.gallavio.contacts.ContactsSyncI;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.sapisync.sapi.SapiStore;
import com.gallavio.sync.LogoutTrigger;
import com.gallavio.util.Log;
import com.gallavio.util.bus.BusMessage;
import com.gallavio.util.bus.BusMessageHandler;
import com.gallavio.util.bus.BusService;

/**
 * Handle the user logout
 */
public class LogoutHandler {
    /**
     * Key of the int Bundle extra that tells the SSO logout activity which LOGOUT_* cause (0 to 3)
     * started it.
     */
    public static final String LOGOUT_ACTIVITY_MODE = "logout_activity_mode";
    public static final int LOGOUT_FROM_ACCOUNT_SETTING = 0;
    public static final int LOGOUT_USER_DISABLED = 1;
    public static final int LOGOUT_INVALID_CREDENTIALS = 2;
    public static final int LOGOUT_USER_DELETED = 3;

    private static final String TAG_LOG = "LogoutHandler";

    private final DisplayManager displayManager;
    private final Controller controller;
    private final IInvalidCredentialsLogoutListener invalidCredentialsLogoutListener;

    /**
     * Does the actual teardown and navigation. The public methods reach it when the SSO activity
     * is not used or fails to start, and logoutInvalidCredentials reaches it every time.
     */
    protected InternalLogoutHandler internalLogoutHandler;

    /**
     * Wires the production collaborators: the display manager from the controller, a Firebase
     * wrapper built from the customization, and the ContactsSync singleton. The package-private
     * constructor takes them directly instead.
     */
    public static LogoutHandler from(Controller controller, IInvalidCredentialsLogoutListener invalidCredentialsLogoutListener) {
        return new LogoutHandler(controller,
                controller.getDisplayManager(),
                FirebaseSDKWrapperFactory.create(controller.getCustomization()),
                invalidCredentialsLogoutListener,
                ContactsSync.getInstance()
        );
    }

    LogoutHandler(final Controller controller,
                  DisplayManager displayManager,
                  FirebaseSDKWrapperI firebaseSDKWrapper,
                  IInvalidCredentialsLogoutListener invalidCredentialsLogoutListener,
                  ContactsSyncI contactsSync
    ) {
        this.controller = controller;
        this.displayManager = displayManager;
        this.internalLogoutHandler = new InternalLogoutHandler(controller, contactsSync, displayManager, firebaseSDKWrapper);
        this.logoutMessageHandler = new LogoutMessageHandler();
        this.invalidCredentialsLogoutListener = invalidCredentialsLogoutListener;
        // Registration is the last step, so a message delivered at once finds controller,
        // internalLogoutHandler and the listener already assigned.
        BusService.registerMessageHandler(LogoutTrigger.class, logoutMessageHandler);
    }

    private LogoutMessageHandler logoutMessageHandler;

    private class LogoutMessageHandler implements BusMessageHandler {

        /**
         * Maps the trigger cause to a method: UserDisabled goes to logoutUserDisabled, UserDeleted
         * goes to logoutUserDeleted, and any other cause goes to the invalid-credentials path.
         */
        public void receiveMessage(BusMessage message) {
            if (message instanceof LogoutTrigger) {
                LogoutTrigger logoutTrigger = (LogoutTrigger) message;

                if (Log.isLoggable(Log.DEBUG)) {
                    Log.debug(TAG_LOG, () -> "Received LogoutTrigger, Cause: " + logoutTrigger.getCause());
                }

                Configuration configuration = controller.getConfiguration();

                // A credentials check is pending: ignore the trigger
                if (configuration.isCredentialsCheckPending()) {
                    // InternalLogoutHandler.logout sets this flag to true. Once a logout has run,
                    // later triggers end here until something else clears the flag.
                    return;
                }

                // Logout
                if (logoutTrigger.getCause() == LogoutTrigger.Cause.UserDisabled) {
                    // Set before logging out, so the configuration.save() inside
                    // InternalLogoutHandler.logout persists it when the non-SSO path runs. The
                    // deleted-user flag below works the same way.
                    configuration.setUserDisabledDialog(true);
                    logoutUserDisabled();
                } else if (logoutTrigger.getCause() == LogoutTrigger.Cause.UserDeleted) {
                    configuration.setUserDeletedDialog(true);
                    logoutUserDeleted();
                } else {
                    // Invalid credentials: warn and logout only once
                    if (!configuration.isForceLogoutWarning()) {

                        // Only OAuth users get the forced-to-logout flag.
                        if (controller.getConfiguration().getAuthType() == Configuration.AUTH_TYPE_OAUTH2) {
                            configuration.setOauth2ForcedToLogout(true);
                        }

                        configuration.setForceLogoutWarning(true);
                        logoutInvalidCredentials();
                    }
                }
            }
        }

        /**
         * it is a blocking handler. do not launch a new thread
         */
        public boolean runOnSeparateThread() {
            return false;
        }
    }

    /**
     * Logout from user, without warnings
     */
    public void logoutAccountSettingScreen() {
        // On the SSO path the activity is shown and the method returns without the internal
        // teardown. If showLogoutActivity throws, for example ClassNotFoundException, the catch
        // falls back to the internal logout so the user is still logged out.
        try {
            if (isSSOAuthenticationType()) {
                showLogoutActivity(LOGOUT_FROM_ACCOUNT_SETTING);
                return;
            }
        } catch (Exception e) {
            Log.error(TAG_LOG, () -> "Error starting the logout activity (logout from settings): run the normal logout code instead", e);
            internalLogoutHandler.logoutAccountSettingScreen();
            return;
        }
        internalLogoutHandler.logoutAccountSettingScreen();
    }

    /**
     * Logout because the user is disabled
     */
    public void logoutUserDisabled() {
        // Same SSO-or-fallback pattern as logoutAccountSettingScreen, with the
        // LOGOUT_USER_DISABLED mode.
        try {
            if (isSSOAuthenticationType()) {
                showLogoutActivity(LOGOUT_USER_DISABLED);
                return;
            }
        } catch (Exception e) {
            Log.error(TAG_LOG, () -> "Error starting the logout activity (logout disabled): run the normal logout code instead", e);
            internalLogoutHandler.logoutUserDisabled();
            return;
        }
        internalLogoutHandler.logoutUserDisabled();
    }

    /**
     * Logout because the user is deleted
     */
    public void logoutUserDeleted() {
        // Same SSO-or-fallback pattern, with the LOGOUT_USER_DELETED mode.
        try {
            if (isSSOAuthenticationType()) {
                showLogoutActivity(LOGOUT_USER_DELETED);
                return;
            }
        } catch (Exception e) {
            Log.error(TAG_LOG, () -> "Error starting the logout activity (logout deleted): run the normal logout code instead", e);
            internalLogoutHandler.logoutUserDeleted();
            return;
        }
        internalLogoutHandler.logoutUserDeleted();
    }

    /**
     * Logout because of invalid credentials
     */
    public void logoutInvalidCredentials() {
        // This method has no early return. The finally block always runs the internal logout and
        // then notifies the listener, so on SSO both the activity and the credential reset happen,
        // and a failure to show the activity is only logged.
        try {
            if (isSSOAuthenticationType()) {
                showLogoutActivity(LOGOUT_INVALID_CREDENTIALS);
            }
        } catch (Exception e) {
            Log.error(TAG_LOG, () -> "Error starting the logout activity (invalid credentials)", e);
        } finally {
            internalLogoutHandler.logoutInvalidCredentials();
            invalidCredentialsLogoutListener.onInvalidCredentialsLogout();
        }
    }

    /**
     * Runs only the shared teardown, with no screen change and no SSO activity.
     */
    protected void logout() {
        internalLogoutHandler.logout();
    }

    /**
     * SSO applies only when the auth type is OAuth and the login screen type is SSO.
     */
    private boolean isSSOAuthenticationType() {
        // Example: OAuth2 with a WEBVIEW login screen gives false. The internal logout then runs,
        // and getScreenToRestartFrom picks OAUTH2_WEBVIEW_SCREEN_ID.
        return controller.getConfiguration().getAuthType() == Configuration.AUTH_TYPE_OAUTH2 &&
                controller.getCustomization().getOauthLoginScreenType() == Customization.OAuthLoginScreenType.SSO;
    }

    private void showLogoutActivity(int cause) throws ClassNotFoundException {
        // Callers catch the checked ClassNotFoundException declared here and fall back to the
        // internal logout.
        Class logoutActivity = SSOManager.getNewInstance().getLogoutActivityClass();
        Bundle extras = new Bundle();
        extras.putInt(LOGOUT_ACTIVITY_MODE, cause);
        displayManager.showScreen(logoutActivity, extras, true);
    }

    /**
     * Static nested class that holds its own collaborators. Each public method runs logout() first
     * and then chooses where the user lands.
     */
    public static class InternalLogoutHandler {

        final Controller controller;
        final ContactsSyncI contactsSync;
        final DisplayManager displayManager;
        final FirebaseSDKWrapperI firebase;

        public InternalLogoutHandler(Controller controller, ContactsSyncI contactsSync, DisplayManager displayManager, FirebaseSDKWrapperI firebase) {
            this.controller = controller;
            this.contactsSync = contactsSync;
            this.displayManager = displayManager;
            this.firebase = firebase;
        }

        /**
         * The teardown has already happened before navigation, so a failure to show the restart
         * screen is only logged and the user stays logged out.
         */
        public void logoutAccountSettingScreen(){
            logout();

            try {
                ScreenID screenToRestartFrom = getScreenToRestartFrom(false);

                displayManager.showScreen(screenToRestartFrom, true);
            } catch (Exception e) {
                Log.error(TAG_LOG, () -> "Unable to logout", e);
            }
        }

        public void logoutUserDisabled(){
            logout();

            // OAuth2 users get the teardown but no restart screen from here. Other users go to the
            // screen from getScreenToRestartFrom(false).
            if (isOauthAuthenticationType()) {
                return;
            }

            try {
                ScreenID screenToRestartFrom = getScreenToRestartFrom(false);

                displayManager.showScreen(screenToRestartFrom, true);
            } catch (Exception e) {
                Log.error(TAG_LOG, () -> "Unable to logout", e);
            }
        }

        public void logoutUserDeleted(){
            logout();

            try {
                ScreenID screenToRestartFrom = getScreenToRestartFrom(false);

                displayManager.showScreen(screenToRestartFrom, true);
            } catch (Exception e) {
                Log.error(TAG_LOG, () -> "Unable to logout", e);
            }
        }


        /**
         * The order is teardown, then resetting stored credentials, then either a notification if
         * the app is in the background or a restart screen. Passing true keeps mobile-signup users
         * off the welcome screen.
         */
        public void logoutInvalidCredentials(){
            logout();

            invalidateCredentials();

            try {
                if(displayManager.isAppInBackground()){
                    if (Log.isLoggable(Log.TRACE)) {
                        Log.trace(TAG_LOG, "Show notification force logout because credentials incorrect");
                    }
                    controller.getNotificationController().showNotificationChangedCredentials();
                }else{
                    ScreenID screenToRestartFrom = getScreenToRestartFrom(true);

                    displayManager.showScreen(screenToRestartFrom, true);
                }
            } catch (Exception e) {
                Log.error(TAG_LOG, () -> "Unable to logout", e);
            }
        }

        /**
         * perform general logout logic
         */
        protected void logout(){

            if (Log.isLoggable(Log.DEBUG)) {
                Log.debug(TAG_LOG, "logout fired");
            }

            Configuration configuration = controller.getConfiguration();

            // Runs first so a refresh in progress is cancelled before notifications and sync are
            // disabled. Network-task cancellation runs on its own thread and may still be going
            // when logout returns.
            cancelRunningTasks();

            contactsSync.scheduler().disable();

            configuration.setEmailRequestPending(true);

            // Once set, LogoutMessageHandler ignores further LogoutTrigger messages.
            configuration.setCredentialsCheckPending(true);

            controller.getNotificationController().disableNotifications();
            if(isFirebaseAuthenticationType()){
                firebase.signOut();
            }
            configuration.setNewAccountCreated(false);

            configuration.setMediaVeryFirstSync(false);
            // This single save persists the flags set above, plus any dialog or warning flags the
            // message handler set before calling.
            configuration.save();

            // Reset any cookie we may have
            new Thread() {
                @Override
                public void run() {
                    if (!isAccessTokenSaved()) {
                        PlatformFactory.createHttpConnectionAdapterForSapi().resetCookies();
                        SapiStore sapiStore = SapiStore.getInstance();
                        sapiStore.reset();
                    }
                }
            }.start();
        }

        private void cancelRunningTasks() {
            // Stop active connection
            RefreshTrigger refreshTrigger = controller.getRefreshTrigger();
            // cancelRefresh is called only while a refresh is reported in progress.
            if (refreshTrigger.isRefreshInProgress()) {
                refreshTrigger.cancelRefresh();
            }

            // Started rather than run, so cancelling the executor's tasks does not block the
            // caller's thread.
            CancelNetworkTasks cancelNetwork = new CancelNetworkTasks(controller);
            cancelNetwork.start();
        }

        /**
         * True only when both tokens are non-null and non-empty. Example: access token "a" with
         * refresh token "" gives false.
         */
        public boolean isAccessTokenSaved() {
            Configuration configuration = controller.getConfiguration();
            return (configuration.getOAuth2AccessToken() != null &&
                    !configuration.getOAuth2AccessToken().isEmpty() &&
                    configuration.getOAuth2RefreshToken() != null &&
                    !configuration.getOAuth2RefreshToken().isEmpty());
        }

        /**
         * Worked cases: OAuth2 with NATIVE gives WELCOME_SCREEN_ID. Non-OAuth with mobile signup,
         * invalidCredentials true and Firebase auth still gives WELCOME_SCREEN_ID through the
         * Firebase check. Non-OAuth with no signup and not Firebase stays LOGIN_SCREEN_ID. The
         * invalidCredentials argument matters only in the non-OAuth branch.
         */
        protected ScreenID getScreenToRestartFrom(boolean invalidCredentials) {

            ScreenID screenId = ScreenID.LOGIN_SCREEN_ID;

            if (isOauthAuthenticationType()) {
                switch (controller.getCustomization().getOauthLoginScreenType()) {
                    case SSO:
                        screenId = ScreenID.SSO_LOGIN_SCREEN_ID;
                        break;
                    case NATIVE:
                    case MOBILECONNECT:
                        screenId = ScreenID.WELCOME_SCREEN_ID;
                        break;
                    case WEBVIEW:
                    default:
                        // WEBVIEW and any enum value not listed above fall back to the OAuth2
                        // webview screen.
                        screenId = ScreenID.OAUTH2_WEBVIEW_SCREEN_ID;
                        break;
                }
            } else {
                // If mobile signup is enabled for this client we have to jump to the welcome screen
                if (controller.getCustomization().getMobileSignupEnabled() && !invalidCredentials) {
                	//show WelcomeScreen for mobile signup unless the error is invalid credentials
                    screenId = ScreenID.WELCOME_SCREEN_ID;
                } else if(isFirebaseAuthenticationType()) {
                    screenId = ScreenID.WELCOME_SCREEN_ID;
                }
            }

            return screenId;
        }

        private void invalidateCredentials() {
            if (controller == null) {
                return;
            }

            Configuration configuration = controller.getConfiguration();
            // Clearing credentials is left to the configuration's credentials provider. In
            // logoutInvalidCredentials it runs after the teardown has already saved the
            // configuration.
            configuration.getCredentialsProvider().resetCredentials();
        }

        private boolean isOauthAuthenticationType() {
            return controller.getConfiguration().getAuthType() == Configuration.AUTH_TYPE_OAUTH2;
        }

        private boolean isFirebaseAuthenticationType() {
            return controller.getConfiguration().getAuthType() == Configuration.AUTH_TYPE_FIREBASE;
        }
    }

    /**
     * Thread that walks the network executor's tasks once and cancels only those that are
     * CancellableTask. Other task types are left running.
     */
    private static class CancelNetworkTasks extends Thread {
        final Controller controller;

        public CancelNetworkTasks(Controller controller) {
            this.controller = controller;
        }

        public void run() {
            for (Task task : controller.getNetworkTaskExecutor().getTasks()) {
                if (task instanceof CancellableTask) {
                    CancellableTask cancellableTask = (CancellableTask) task;
                    if (Log.isLoggable(Log.INFO)) {
                        Log.info(TAG_LOG, "Cancelling task " + cancellableTask.getId());
                    }
                    cancellableTask.cancel();
                }
            }
        }
    }
}
