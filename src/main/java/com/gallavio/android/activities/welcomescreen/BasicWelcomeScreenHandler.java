/*
 * Welcome-screen handler for username and password auth, with sign-up and login buttons. Login
 * opens the login screen and hides the welcome screen. Sign-up either opens a web view with the
 * configured sign-up URL and callback, or opens the terms screen flagged to go on into sign-up.
 * When the web view returns OK with a Base64 "user:password" title, it opens the login screen with
 * auto-login extras.
 */
package com.gallavio.android.activities.welcomescreen;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import co.movistar.cloud.R;

import com.gallavio.android.AndroidCustomization;
import com.gallavio.android.activities.AndroidDisplayManager;
import com.gallavio.android.activities.AndroidLoginScreen;
import com.gallavio.android.activities.AndroidTermsScreen;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.customization.Customization;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.security.Base64;
import com.gallavio.util.Log;

import java.util.HashMap;
import java.util.Map;

public class BasicWelcomeScreenHandler extends WelcomeScreenHandler {

    private static final String TAG_LOG = "BasicWelcomeScreenHandler";

    /**
     * Built from the application context; used for every screen change below.
     */
    private final DisplayManager displayManager;
    /**
     * Read by signupButtonSelected to choose between the web view and the terms-screen flow.
     */
    private final Customization customization;

    public BasicWelcomeScreenHandler(Activity screen) {
        super(R.layout.lay_default_welcome_overlay, screen);

        displayManager = AndroidDisplayManager.from(screen.getApplicationContext());
        customization = new AndroidCustomization(screen.getApplicationContext());
    }

    @Override
    public void handleView(View view) {
        super.handleView(view);

        // This local shadows the field, so the sign-up visibility check uses the Controller's
        // customization instead of the AndroidCustomization field.
        Customization customization = Controller.getInstance().getCustomization();
        Button btnSignup = view.findViewById(R.id.welcomescreen_btnsignup);

        btnSignup.setOnClickListener(this::signupButtonSelected);
        // The listener stays attached, but a GONE button can't be clicked.
        if (!customization.getMobileSignupEnabled()) {
            btnSignup.setVisibility(View.GONE);
        }

        Button btnLogin = view.findViewById(R.id.welcomescreen_btnlogin);
        btnLogin.setOnClickListener(this::loginButtonSelected);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results whose request code equals the web view screen's ordinal and whose result is
        // RESULT_OK are handled; any other result is ignored.
        if( requestCode == Controller.ScreenID.WEB_VIEW_SCREEN_ID.ordinal() &&
                resultCode == Activity.RESULT_OK) {
            // The signup webview has finished successfully so we can perform the
            // automatic login
            if(data.hasExtra("RESULT_TITLE"))
            {
                String title = data.getStringExtra("RESULT_TITLE");
                try{
                    String decodedTitle = Base64.decode(title, "UTF-8");
                    // Splitting with limit 2 keeps colons in the password: a decoded "user:pa:ss"
                    // gives "user" and "pa:ss", while "user" with no colon gives one token and no
                    // login.
                    String[] tokens = decodedTitle.split(":", 2);
                    if(tokens != null && tokens.length == 2) {
                        performAutoLogin(tokens[0], tokens[1]);
                    }
                } catch (Exception e) {
                    // Any decoding or parsing failure is only logged, and the welcome screen stays
                    // open.
                    Log.error(TAG_LOG, "Failed to parse credentials", e);
                }
            }
        }
    }

    private void signupButtonSelected(View sourceButton) {
        if (Log.isLoggable(Log.TRACE)) {
            Log.trace(TAG_LOG, "signupButtonSelected");
        }

        // Open the signup page inside the application
        if (customization.isSignupFromExternalUrlAvailable()) {
            // The keys PARAM_URL and PARAM_CALLBACK carry the sign-up URL and callback to the web
            // view screen.
            Map<String, Object> retIn = new HashMap<>();

            retIn.put("PARAM_URL", customization.getSignupUrl());
            retIn.put("PARAM_CALLBACK", customization.getSignupCallback());

            // Opened with this screen as parent, and the welcome screen is not hidden, unlike in
            // the terms branch.
            displayManager.showScreenFromParent(Controller.ScreenID.WEB_VIEW_SCREEN_ID, getScreen(), retIn);
        } else {
            Map<String, Object> retIn = new HashMap<String, Object>();
            // Tells the terms screen to continue into sign-up once the terms are accepted.
            retIn.put(AndroidTermsScreen.EXTRA_SIGNUP_ON_ACCEPT, true);

            displayManager.showScreen(Controller.ScreenID.TERMS_OF_SERVICE_SCREEN_ID, retIn);
            // The next screen is shown first, then the welcome screen is hidden.
            displayManager.hideScreen(getScreen());
        }
    }

    private void loginButtonSelected(View sourceButton) {
        if (Log.isLoggable(Log.TRACE)) {
            Log.trace(TAG_LOG, "loginButtonSelected");
        }
        displayManager.showScreen(Controller.ScreenID.LOGIN_SCREEN_ID);
        displayManager.hideScreen(getScreen());
    }

    /**
     * Hands the decoded credentials to the login screen as extras rather than logging in here.
     */
    private void performAutoLogin(String username, String password) {
        if (Log.isLoggable(Log.TRACE)) {
            Log.trace(TAG_LOG, "performAutoLogin");
        }
        Map<String, Object> retIn = new HashMap<>();
        retIn.put(AndroidLoginScreen.EXTRA_AUTO_LOGIN_USERNAME, username);
        retIn.put(AndroidLoginScreen.EXTRA_AUTO_LOGIN_PASSWORD, password);

        displayManager.showScreen(Controller.ScreenID.LOGIN_SCREEN_ID, retIn);
        displayManager.hideScreen(getScreen());
    }

}
