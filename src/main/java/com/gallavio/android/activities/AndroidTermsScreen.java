/*
 * Shows the localized terms text, with the app name substituted and the customization's terms URL
 * appended when there is one. Accept follows one of two paths. With the sign-up flag it opens the
 * sign-up screen carrying that flag and finishes. Without it, it disables the button, accepts the
 * terms on the server and then moves to the next screen in the startup flow. A failure re-enables
 * the button and shows a generic message.
 */
package com.gallavio.android.activities;

import android.os.Bundle;
import android.widget.TextView;

import co.movistar.cloud.R;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.localization.Localization;
import com.gallavio.ui.CompositionRoot;
import com.gallavio.util.Log;
import com.gallavio.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The terms of service with an Accept button. Before a sign-up (EXTRA_SIGNUP_ON_ACCEPT) accepting
 * opens the sign-up screen, which has them accepted after its login; otherwise they are accepted
 * on the server and the startup flow goes on.
 */
public class AndroidTermsScreen extends ScreenBasicFragmentActivity {

    private static final String TAG_LOG = "AndroidTermsScreen";

    /**
     * This intent key is also read by the sign-up screen, which forwards it to the login screen.
     */
    public static final String EXTRA_SIGNUP_ON_ACCEPT = "signup_on_accept";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acttermsscreen);

        Localization localization = CompositionRoot.getLocalization();
        String text = StringUtil.replaceAll(localization.getLanguage("terms_text"), "${APP_NAME}",
                localization.getLanguage("app_name"));
        String url = Controller.getInstance().getCustomization().getTermsAndConditionsUrl();
        // A null or empty URL leaves the text as it is, with no trailing blank lines.
        if (!StringUtil.isNullOrEmpty(url)) {
            text += "\n\n" + url;
        }
        ((TextView) findViewById(R.id.terms_text)).setText(text);
        findViewById(R.id.terms_accept).setOnClickListener(v -> accept());
    }

    private void accept() {
        if (getIntent().getBooleanExtra(EXTRA_SIGNUP_ON_ACCEPT, false)) {
            Map<String, Object> parameters = new HashMap<>();
            // The value is always true here, since this branch runs only when the flag was set.
            parameters.put(EXTRA_SIGNUP_ON_ACCEPT, true);
            Controller.getInstance().getDisplayManager().showScreen(Controller.ScreenID.SIGNUP_SCREEN_ID, parameters);
            finish();
            return;
        }
        // Disabling stops a second tap from starting a second acceptance. Success finishes the
        // screen, and handleError enables the button again.
        findViewById(R.id.terms_accept).setEnabled(false);
        // Passing false means the next screen is chosen from the stored terms status. The
        // acceptance must complete first, because the flow runs after it.
        showNextScreenInFlow(false, CompositionRoot.getTermsAndConditionsRepository(this).acceptTermsAndConditions(),
                this::handleError);
    }

    private void handleError(Throwable throwable) {
        Log.error(TAG_LOG, "Cannot accept the terms", throwable);
        findViewById(R.id.terms_accept).setEnabled(true);
        CompositionRoot.getDialogManager().showAlertDialog(this,
                CompositionRoot.getLocalization().getLanguage("common_operation_failed_try_again_later"));
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.TERMS_OF_SERVICE_SCREEN_ID;
    }
}
