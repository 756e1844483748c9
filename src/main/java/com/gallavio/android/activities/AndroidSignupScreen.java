/*
 * Sends the typed username and password to the signup endpoint without authentication, on an IO
 * thread. On success it hands the same credentials to the login screen on the main thread and
 * finishes. The button stays disabled from the click until the request fails. A failure re-enables
 * the button and shows a dialog, with its own message when the server answers with the code
 * USR-1001. The pending request is disposed in onDestroy, so no callback reaches a destroyed
 * activity.
 */
package com.gallavio.android.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import co.movistar.cloud.R;

import com.gallavio.client.controller.Controller;
import com.gallavio.sapisync.SapiException;
import com.gallavio.sapisync.sapi.SapiHandler;
import com.gallavio.ui.CompositionRoot;
import com.gallavio.util.Log;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Sign-up with username and password (POST signup); then the login screen logs the new user in,
 * with the terms accepted before the sign-up (EXTRA_SIGNUP_ON_ACCEPT) passed on.
 */
public class AndroidSignupScreen extends ScreenBasicFragmentActivity {

    private static final String TAG_LOG = "AndroidSignupScreen";

    private Button signupButton;
    private Disposable signupRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actloginscreen);

        EditText username = findViewById(R.id.login_username);
        EditText password = findViewById(R.id.login_password);
        signupButton = findViewById(R.id.login_button);
        signupButton.setText(R.string.welcome_sign_up);
        // The username is trimmed and the password is not, so spaces around a password are sent as
        // typed.
        signupButton.setOnClickListener(v ->
                signup(username.getText().toString().trim(), password.getText().toString()));
    }

    private void signup(String username, String password) {
        // This blocks a second request while one runs. Only handleError enables the button again,
        // because success finishes the screen.
        signupButton.setEnabled(false);
        JsonObject body = new JsonObject();
        body.addProperty("username", username);
        body.addProperty("password", password);
        // The response body is ignored. Any exception thrown by the query ends up in handleError
        // through fromAction.
        signupRequest = Completable.fromAction(() -> new SapiHandler(CompositionRoot.getConfiguration())
                        .queryWithoutAuthentication("POST", "signup", null, body))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> login(username, password), this::handleError);
    }

    private void login(String username, String password) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put(AndroidLoginScreen.EXTRA_AUTO_LOGIN_USERNAME, username);
        parameters.put(AndroidLoginScreen.EXTRA_AUTO_LOGIN_PASSWORD, password);
        // The flag is passed on as this screen received it, and is false when the intent has no
        // such extra.
        parameters.put(AndroidTermsScreen.EXTRA_SIGNUP_ON_ACCEPT,
                getIntent().getBooleanExtra(AndroidTermsScreen.EXTRA_SIGNUP_ON_ACCEPT, false));
        Controller.getInstance().getDisplayManager().showScreen(Controller.ScreenID.LOGIN_SCREEN_ID, parameters);
        // Finishing means the back key does not return to the sign-up form after login starts.
        finish();
    }

    private void handleError(Throwable throwable) {
        Log.error(TAG_LOG, "Sign-up failed", throwable);
        signupButton.setEnabled(true);
        // Only a SapiException carrying that exact code counts as a taken username. Anything else,
        // such as a network failure, gets the generic message.
        boolean taken = throwable instanceof SapiException
                && "USR-1001".equals(((SapiException) throwable).getCode());
        CompositionRoot.getDialogManager().showAlertDialog(this, CompositionRoot.getLocalization()
                .getLanguage(taken ? "signup_username_taken" : "common_operation_failed_try_again_later"));
    }

    @Override
    protected void onDestroy() {
        // This is null when the button was never pressed.
        if (signupRequest != null) {
            signupRequest.dispose();
        }
        super.onDestroy();
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.SIGNUP_SCREEN_ID;
    }
}
