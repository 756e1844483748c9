/*
 * Welcome-screen handler whose login button opens the SSO login screen and then hides the welcome
 * screen.
 */
package com.gallavio.android.activities.welcomescreen;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import co.movistar.cloud.R;

import com.gallavio.android.activities.AndroidDisplayManager;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.ui.DisplayManager;

public class SSOWelcomeScreenHandler extends WelcomeScreenHandler {

    public SSOWelcomeScreenHandler(Activity screen) {
        super(R.layout.lay_sso_welcome_overlay, screen);

    }

    @Override
    public void handleView(View view) {
        super.handleView(view);

        Button loginButton
                = view.findViewById(R.id.welcomescreen_sso_login_button);
        // The overlay may lack this button; in that case no login action is wired.
        if (loginButton != null) {
            loginButton.setOnClickListener(this::handleLogin);
        }
    }


    private void handleLogin(View view) {
        DisplayManager displayManager
                = AndroidDisplayManager.from(getActivity().getApplicationContext());

        displayManager.showScreen(Controller.ScreenID.SSO_LOGIN_SCREEN_ID);
        // The SSO screen is shown first, then this screen is hidden.
        displayManager.hideScreen(getScreen());
    }

}
