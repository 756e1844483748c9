package com.gallavio.client.ui;

import android.app.Activity;

import com.gallavio.client.controller.Controller;

/**
 * A screen of the application, backed by an Activity.
 */
public interface Screen {

    Controller.ScreenID getScreenId();

    /**
     * @return the Activity showing this screen
     */
    Activity getUiScreen();
}
