/*
 * Welcome-screen handler whose single button opens the mobile-connect login screen, leaving the
 * welcome screen open.
 */
package com.gallavio.android.activities.welcomescreen;

import android.app.Activity;
import android.view.View;

import co.movistar.cloud.R;

import com.gallavio.android.activities.AndroidDisplayManager;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.ui.DisplayManager;

class MobileConnectWelcomeScreenHandler extends WelcomeScreenHandler {

    public MobileConnectWelcomeScreenHandler(Activity screen) {
        super(R.layout.lay_mobileconnect_welcome_overlay, screen);
    }

    @Override
    public void handleView(View view) {
        super.handleView(view);

        View loginButton
                = view.findViewById(R.id.welcomescreen_mobileconnect_login_button);

        loginButton.setOnClickListener(this::handleLogin);
    }

    private void handleLogin(View view) {
        DisplayManager displayManager
                = AndroidDisplayManager.from(view.getContext().getApplicationContext());
        displayManager.showScreen(Controller.ScreenID.MOBILECONNECT_LOGIN_SCREEN);
    }
}
