package com.gallavio.android.activities;

import android.os.Bundle;

import com.gallavio.client.controller.Controller;
import com.gallavio.util.Log;

import io.reactivex.Completable;

/**
 * Launcher screen: asks the startup flow which screen comes next (this may block on the server,
 * so it runs off the main thread), opens it and finishes.
 */
public class AndroidSplashScreen extends ScreenBasicFragmentActivity {

    private static final String TAG_LOG = "AndroidSplashScreen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showNextScreenInFlow(false, Completable.complete(), this::handleError);
    }

    private void handleError(Throwable throwable) {
        Log.error(TAG_LOG, "Cannot find the screen to start with", throwable);
        finish();
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.SPLASH_SCREEN_ID;
    }
}
