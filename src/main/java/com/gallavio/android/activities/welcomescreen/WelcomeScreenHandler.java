/*
 * Base for the welcome-screen overlays, one subclass per auth type. from picks the subclass, and
 * each subclass passes its layout id to this constructor. AndroidWelcomeScreen inflates that
 * layout, then calls handleView; subclasses call super so the user-disabled and user-deleted
 * checks run before they wire their buttons. handleActivityResult does nothing here and is
 * overridden where a handler awaits results.
 */
package com.gallavio.android.activities.welcomescreen;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.gallavio.android.AndroidCustomization;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.AutologoutWarningDisplayer;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.customization.Customization;
import com.gallavio.client.ui.Screen;
import com.gallavio.util.Log;

public abstract class WelcomeScreenHandler {

    private static final String TAG_LOG = WelcomeScreenHandler.class.getSimpleName();

    private final int layoutResourceId;
    private final Activity activity;

    /**
     * Example: OAUTH2 with login screen type SSO gives SSOWelcomeScreenHandler, and any OAuth2
     * type not listed falls through to Oauth2WelcomeScreenHandler; an auth type outside the three
     * cases throws IllegalStateException.
     */
    public static WelcomeScreenHandler from(Activity activity) {
        Customization customization = new AndroidCustomization(activity.getApplicationContext());
        switch (customization.getAuthTypeDefault()) {
            case Configuration.AUTH_TYPE_BASIC: // username and password
                return new BasicWelcomeScreenHandler(activity);
            case Configuration.AUTH_TYPE_OAUTH2: // OAuth2
                // This inner switch has no default, so unmatched values leave it and reach the
                // generic OAuth2 handler below.
                switch (customization.getOauthLoginScreenType()) {
                    case NATIVE:
                        return new AccountKitWelcomeScreenHandler(activity);
                    case SSO:
                        return new SSOWelcomeScreenHandler(activity);
                    case MOBILECONNECT:
                        return new MobileConnectWelcomeScreenHandler(activity);
                }
                return new Oauth2WelcomeScreenHandler(activity);
            case Configuration.AUTH_TYPE_FIREBASE: // Firebase
                return new FirebaseWelcomeScreenHandler(activity);
            default:
                throw new IllegalStateException("Invalid auth type: "
                        + customization.getAuthTypeDefault());
        }
    }

    public WelcomeScreenHandler(int layoutResourceId, Activity activity) {
        this.layoutResourceId = layoutResourceId;
        this.activity = activity;
    }

    protected int getLayoutResourceId() {
        return layoutResourceId;
    }

    protected Activity getActivity() {
        return activity;
    }

    /**
     * Casts the activity; throws ClassCastException if it does not implement Screen.
     */
    protected Screen getScreen() {
        return (Screen) activity;
    }

    /**
     * Subclasses extend this and call super first, so the warning dialogs are started before any
     * buttons are wired.
     */
    public void handleView(View view) {
        checkUserDisabledOrDeleted();
    }


    /**
     * The two flags are checked independently; when both are set, the disabled warning is started
     * before the deleted one.
     */
    private void checkUserDisabledOrDeleted() {
        Configuration configuration = Controller.getInstance().getConfiguration();
        if (configuration.getUserDisabledDialog()) {
            if (Log.isLoggable(Log.TRACE)) {
                Log.trace(TAG_LOG, "Last session encounter an " +
                        "HTTP 403 ERROR, user disabled. " +
                        "Forced logout and dialog shown to user.");
            }
            AutologoutWarningDisplayer.userDisabled(Controller.getInstance(), getScreen());
        }

        if (configuration.getUserDeletedDialog()) {
            if (Log.isLoggable(Log.TRACE)) {
                Log.trace(TAG_LOG, "Last session encounter a " +
                        "user deleted ERROR. Forced logout and " +
                        "dialog shown to user.");
            }
            AutologoutWarningDisplayer.userDeleted(Controller.getInstance(), getScreen());
        }
    }

    /**
     * Ignores results by default; the basic and Firebase handlers override it.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }


}
