package com.gallavio.android.activities;

import android.content.Intent;
import android.os.Bundle;

import com.gallavio.client.controller.Controller;
import com.gallavio.ui.CompositionRoot;
import com.gallavio.util.Log;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Launcher screen: asks the startup flow which screen comes next (this may block on the server,
 * so it runs off the main thread), opens it and finishes.
 */
public class AndroidSplashScreen extends ScreenBasicFragmentActivity {

    private static final String TAG_LOG = "AndroidSplashScreen";

    private Disposable nextScreenRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        nextScreenRequest = Single.fromCallable(() -> CompositionRoot
                        .getStartupFlowIntentSupplier(false, getApplicationContext())
                        .getIntentForNextScreen(getScreenId(), this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showNextScreen, this::handleError);
    }

    private void showNextScreen(Intent intent) {
        CompositionRoot.getNavigationManager().startActivity(this, intent);
        finish();
    }

    private void handleError(Throwable throwable) {
        Log.error(TAG_LOG, "Cannot find the screen to start with", throwable);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (nextScreenRequest != null) {
            nextScreenRequest.dispose();
        }
        super.onDestroy();
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.SPLASH_SCREEN_ID;
    }
}
