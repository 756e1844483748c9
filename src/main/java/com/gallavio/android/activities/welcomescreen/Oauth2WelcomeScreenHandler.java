/*
 * Welcome-screen handler for OAuth2 when no specific login screen type is configured. It offers a
 * login button that opens the OAuth2 web view screen, and a sign-up button that opens the
 * configured sign-up URL in an external browser. The sign-up button appears only when mobile
 * sign-up is enabled and that URL is set.
 */
package com.gallavio.android.activities.welcomescreen;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import co.movistar.cloud.R;

import com.gallavio.android.activities.AndroidDisplayManager;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.customization.Customization;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.util.StringUtil;

public class Oauth2WelcomeScreenHandler extends WelcomeScreenHandler {

    /**
     * Read from the Controller when the handler is constructed.
     */
    private Customization customization = Controller.getInstance().getCustomization();

    public Oauth2WelcomeScreenHandler(Activity screen) {
        super(R.layout.lay_oauth2_welcome_overlay, screen);
    }

    @Override
    public void handleView(View view) {
        super.handleView(view);

        Button signup = view.findViewById(R.id.welcomescreen_oauth2_signup_button);
        signup.setOnClickListener(this::handleSignup);

        Button login = view.findViewById(R.id.welcomescreen_oauth2_login_button);
        login.setOnClickListener(this::handleLogin);

        // Hiding sign-up whenever the URL is null or empty means handleSignup only runs with a URL
        // to parse.
        if(!customization.getMobileSignupEnabled() ||
                StringUtil.isNullOrEmpty(customization.getSignupBrowserUrlForOAuth())) {
            signup.setVisibility(View.GONE);
        }
    }

    private void handleSignup(View view) {
        Intent intent
                = new Intent(Intent.ACTION_VIEW,
                Uri.parse(customization.getSignupBrowserUrlForOAuth()));
        // Opens the URL with ACTION_VIEW in whatever app handles it; the welcome screen stays
        // open.
        getActivity().startActivity(intent);
    }

    private void handleLogin(View view) {
        DisplayManager displayManager
                = AndroidDisplayManager.from(getActivity().getApplicationContext());
        // Unlike the SSO and basic handlers, this does not hide the welcome screen.
        displayManager.showScreen(Controller.ScreenID.OAUTH2_WEBVIEW_SCREEN_ID);
    }
}
