/*
 * Welcome-screen handler for Firebase sign-in. The login button reuses an already signed-in user,
 * or launches the SDK's auth intent and waits for its result. In both cases it fetches an ID
 * token, stores it as Firebase credentials in the configuration's credentials provider, and then
 * runs the authentication controller with this handler as listener. On successful login it starts
 * the next startup screen and finishes the activity.
 */
package com.gallavio.android.activities.welcomescreen;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import co.movistar.cloud.R;

import com.gallavio.android.AndroidCustomization;
import com.gallavio.auth.FirebaseCredentials;
import com.gallavio.client.auth.firebase.FirebaseSDKWrapperFactory;
import com.gallavio.client.auth.firebase.FirebaseSDKWrapperI;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.LoginSuccessfulListener;
import com.gallavio.ui.CompositionRoot;
import com.gallavio.util.Log;
import com.gallavio.util.RXUtils;

public class FirebaseWelcomeScreenHandler extends WelcomeScreenHandler implements LoginSuccessfulListener {

    private static final String TAG_LOG
            = "FirebaseWelcomeScreenHandler";

    /**
     * Identifies the auth intent's result in handleActivityResult; the activity forwards every
     * result here, so other request codes are ignored.
     */
    private final int AUTH_REQUEST_CODE = 21476;

    private final FirebaseSDKWrapperI firebase;


    public FirebaseWelcomeScreenHandler(Activity screen) {
        super(R.layout.lay_firebase_welcome_overlay, screen);

        // One SDK wrapper per handler, built from the app customization.
        firebase
                = FirebaseSDKWrapperFactory
                .create(new AndroidCustomization(screen.getApplicationContext()));
    }

    @Override
    public void handleView(View view) {
        super.handleView(view);

        Button loginButton
                = view.findViewById(R.id.welcomescreen_firebase_login_button);

        loginButton.setOnClickListener(this::handleLogin);

    }

    private void handleLogin(View view) {
        // An already signed-in user skips the auth UI and goes straight to the token step.
        if (firebase.isUserLoggedIn()) {
            Log.info(TAG_LOG, () -> "User is already logged in");
            retrieveIdTokenAndLogin();
        } else {
            Log.info(TAG_LOG, () -> "User not logged in");

            Activity activity = getActivity();
            Intent intent
                    = firebase.createAuthIntent(activity);
            // The result comes back through the activity's onActivityResult to
            // handleActivityResult.
            activity.startActivityForResult(intent, AUTH_REQUEST_CODE);
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Both must match, and success is defined by the wrapper's own result code rather than by
        // RESULT_OK.
        if (requestCode != AUTH_REQUEST_CODE || resultCode != firebase.getSuccessResultCode()) {
            return;
        }
        retrieveIdTokenAndLogin();
    }

    private void retrieveIdTokenAndLogin() {
        // Token errors go only to RXUtils.LOG_ERROR, so login is not attempted and the user stays
        // on the welcome screen.
        firebase.getTokenForCurrentUser(false)
                .subscribe(this::handleTokenInfo, RXUtils.LOG_ERROR);
    }

    private void handleTokenInfo(FirebaseSDKWrapperI.TokenInfo token) {
        Log.info(TAG_LOG, () -> "Received new token info, going on with login");
        // now I have to use this new token
        FirebaseCredentials credentials
                = FirebaseCredentials
                .from(token.idToken, token.authorizationField);

        // The credentials are stored before login is called, so the login that follows uses this
        // token.
        Controller.getInstance()
                .getConfiguration().getCredentialsProvider()
                .updateFirebaseCredentials(credentials);

        //login
        CompositionRoot.getAuthenticationController(getScreen(), this).login();
    }

    @Override
    public void onLoginSuccessful() {
        // The next screen is picked from the current screen id; finishing afterwards removes the
        // welcome screen from the back stack.
        Intent intent
                = CompositionRoot.getStartupFlowIntentSupplier(true, getActivity().getApplicationContext())
                .getIntentForNextScreen(getScreen().getScreenId(), getActivity());
        CompositionRoot.getNavigationManager().startActivity(getActivity(), intent);
        getActivity().finish();
    }
}
