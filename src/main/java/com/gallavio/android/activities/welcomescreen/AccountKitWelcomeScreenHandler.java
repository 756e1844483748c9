/*
 * Welcome-screen handler that only supplies its overlay layout, keeping the base user-disabled and
 * user-deleted checks.
 */
package com.gallavio.android.activities.welcomescreen;

import android.app.Activity;

import co.movistar.cloud.R;

public class AccountKitWelcomeScreenHandler extends WelcomeScreenHandler {

    public AccountKitWelcomeScreenHandler(Activity screen) {
        super(R.layout.lay_accountkit_welcome_overlay, screen);
    }
}
