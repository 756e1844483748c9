package com.gallavio.ui;

import android.app.Activity;
import android.content.Intent;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.client.ui.startupflow.AppFlowNavigator;
import com.gallavio.util.Log;

/**
 * Gives the Intent of the screen that follows a screen in the startup flow.
 */
public class StartupFlowIntentSupplier {

    private static final String TAG_LOG = "StartupFlowIntentSupplier";

    private final AppFlowNavigator appFlowNavigator;
    private final DisplayManager displayManager;

    public StartupFlowIntentSupplier(AppFlowNavigator appFlowNavigator, DisplayManager displayManager) {
        this.appFlowNavigator = appFlowNavigator;
        this.displayManager = displayManager;
    }

    /**
     * Blocks while the flow asks the server (terms, subscription), so call it off the main thread.
     * A phase without a screen in this program is an error.
     *
     * @throws IllegalStateException when this program has no screen for the phase due
     */
    public Intent getIntentForNextScreen(Controller.ScreenID currentScreen, Activity activity) {
        AppFlowNavigator.StartupPhase phase = appFlowNavigator.getNextScreenInFlow(currentScreen);
        Controller.ScreenID screenId = toScreenId(phase);
        Class<?> activityClass = displayManager.getScreenClass(screenId);
        if (activityClass == null) {
            throw new IllegalStateException("No screen for the startup phase " + phase);
        }
        Log.info(TAG_LOG, "Next screen after " + currentScreen + ": " + screenId);
        return new Intent(activity, activityClass);
    }

    private static Controller.ScreenID toScreenId(AppFlowNavigator.StartupPhase phase) {
        switch (phase) {
            case SPLASH:
                return Controller.ScreenID.SPLASH_SCREEN_ID;
            case LOGIN:
                return Controller.ScreenID.LOGIN_SCREEN_ID;
            case WELCOME:
                return Controller.ScreenID.WELCOME_SCREEN_ID;
            case TERMS_OF_SERVICE:
                return Controller.ScreenID.TERMS_OF_SERVICE_SCREEN_ID;
            case EMAIL_REQUEST:
                return Controller.ScreenID.EMAIL_REQUEST_SCREEN_ID;
            case PURCHASE_SINGLE_PLAN:
                return Controller.ScreenID.CHOOSE_SUBSCRIPTION_SCREEN_ID;
            case HOME:
                return Controller.ScreenID.HOME_SCREEN_ID;
            default:
                return Controller.ScreenID.UNDEFINED_SCREEN_ID;
        }
    }
}
