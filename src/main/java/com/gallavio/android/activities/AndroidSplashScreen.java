package com.gallavio.android.activities;

import android.os.Bundle;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.localization.Localization;
import com.gallavio.ui.CompositionRoot;
import com.gallavio.util.Log;

import java.util.Collections;

import io.reactivex.Completable;

/**
 * Launcher screen: asks the startup flow which screen comes next (this may block on the server,
 * so it runs off the main thread), opens it and finishes. When that fails the user may try again.
 */
public class AndroidSplashScreen extends ScreenBasicFragmentActivity {

    private static final String TAG_LOG = "AndroidSplashScreen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A start with the user still logged in refreshes the device's copy, as a login does
        if (!CompositionRoot.getConfiguration().isCredentialsCheckPending()) {
            Controller.getInstance().getRefreshTrigger().schedule(false, true, Collections.emptyList());
        }

        showNextScreenInFlow(false, Completable.complete(), this::handleError);
    }

    /**
     * Says the connection is lost; OK asks the startup flow again, Cancel closes.
     */
    private void handleError(Throwable throwable) {
        Log.error(TAG_LOG, "Cannot find the screen to start with", throwable);
        Localization localization = CompositionRoot.getLocalization();
        CompositionRoot.getDialogManager().showAlertDialog(getUiScreen(), null,
                localization.getLanguage("login_signin_network_error"), localization.getLanguage("dialog_ok"),
                () -> showNextScreenInFlow(false, Completable.complete(), this::handleError),
                localization.getLanguage("cancel_button"), this::finish);
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.SPLASH_SCREEN_ID;
    }
}
