package com.gallavio.android.activities;

import android.os.Bundle;
import android.widget.EditText;

import co.movistar.cloud.R;

import com.gallavio.client.controller.AcceptTermsAndConditionsUtils;
import com.gallavio.client.controller.AuthenticationController;
import com.gallavio.client.controller.AutologoutWarningDisplayer;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.LoginSuccessfulListener;
import com.gallavio.termsandcondition.repository.ITermsAndConditionRepository;
import com.gallavio.ui.CompositionRoot;
import com.gallavio.util.Log;

import io.reactivex.Completable;

/**
 * Username and password login. With the AUTO_LOGIN_USERNAME and AUTO_LOGIN_PASSWORD extras (after
 * a sign-up) it logs in at once. The AuthenticationController shows the failures; on success the
 * startup flow gives the next screen.
 */
public class AndroidLoginScreen extends ScreenBasicFragmentActivity implements LoginSuccessfulListener {

    private static final String TAG_LOG = "AndroidLoginScreen";

    public static final String EXTRA_AUTO_LOGIN_USERNAME = "AUTO_LOGIN_USERNAME";
    public static final String EXTRA_AUTO_LOGIN_PASSWORD = "AUTO_LOGIN_PASSWORD";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actloginscreen);

        EditText username = findViewById(R.id.login_username);
        EditText password = findViewById(R.id.login_password);
        findViewById(R.id.login_button).setOnClickListener(v ->
                login(username.getText().toString().trim(), password.getText().toString()));
        // Logged out because the credentials are no longer valid: the user is told why
        if (CompositionRoot.getConfiguration().isForceLogoutWarning()) {
            AutologoutWarningDisplayer.invalidCredentials(Controller.getInstance(), this);
        }

        String autoUsername = getIntent().getStringExtra(EXTRA_AUTO_LOGIN_USERNAME);
        String autoPassword = getIntent().getStringExtra(EXTRA_AUTO_LOGIN_PASSWORD);
        if (savedInstanceState == null && autoUsername != null && autoPassword != null) {
            username.setText(autoUsername);
            login(autoUsername, autoPassword);
        }
    }

    private void login(String username, String password) {
        if (Log.isLoggable(Log.TRACE)) {
            Log.trace(TAG_LOG, "login");
        }
        CompositionRoot.getConfiguration().getCredentialsProvider().updateBasicCredentials(username, password);
        AuthenticationController authenticationController =
                CompositionRoot.getAuthenticationController(this, this);
        // Terms accepted before the sign-up are accepted on the server once the new user is in
        if (getIntent().getBooleanExtra(AndroidTermsScreen.EXTRA_SIGNUP_ON_ACCEPT, false)) {
            ITermsAndConditionRepository terms = CompositionRoot.getTermsAndConditionsRepository(this);
            authenticationController.setAcceptTermsAndConditionsTask(() -> AcceptTermsAndConditionsUtils
                    .buildResultFrom(terms.acceptTermsAndConditions().blockingGet()));
        }
        authenticationController.login();
    }

    /**
     * Called on the login thread. The terms status is read from the server: the cached one may
     * belong to another user.
     */
    @Override
    public void onLoginSuccessful() {
        showNextScreenInFlow(true, Completable.complete(), this::handleError);
    }

    private void handleError(Throwable throwable) {
        Log.error(TAG_LOG, "Cannot find the screen after the login", throwable);
        CompositionRoot.getDialogManager().showAlertDialog(this,
                CompositionRoot.getLocalization().getLanguage("common_generic_error"));
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.LOGIN_SCREEN_ID;
    }
}
