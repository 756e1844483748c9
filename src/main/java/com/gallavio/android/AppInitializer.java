/*
 * Creates the application's single Controller on first use. It first points the platform layer at
 * the application context, then builds the customization and configuration, sets the log level and
 * creates the controller.
 */
package com.gallavio.android;

import android.content.Context;

import com.gallavio.android.activities.AndroidDisplayManager;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.customization.Customization;
import com.gallavio.client.localization.Localization;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.util.Log;

/**
 * Builds the Controller and what it holds, once per application.
 */
public class AppInitializer {

    private static final String TAG_LOG = "AppInitializer";

    /**
     * Shared by both static synchronized accessors, so it is read and replaced only under the
     * class lock.
     */
    private static AppInitializer instance;

    private final Context appContext;
    private final Controller controller;

    private AppInitializer(Context appContext) {
        this.appContext = appContext;
        PlatformFactory.setContext(appContext);
        Customization customization = new AndroidCustomization(appContext);
        Configuration configuration = new Configuration(appContext, customization);
        // Set before Controller.createInstance, so the controller's setup logging already follows
        // the configured level.
        Log.setLogLevel(configuration.getLogLevel());
        controller = Controller.createInstance(configuration,
                customization,
                AndroidDisplayManager.from(appContext),
                new Localization(appContext));
        Log.info(TAG_LOG, "Application initialized");
    }

    /**
     * Initializes the application the context belongs to, if not done yet.
     */
    public static synchronized AppInitializer i(Context context) {
        // Falls back to the given context when no application context is reported, so a non-null
        // argument never yields a null key.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Compared by reference: a different application context builds a new instance and with it
        // a new Controller.
        if (instance == null || instance.appContext != appContext) {
            instance = new AppInitializer(appContext);
        }
        return instance;
    }

    /**
     * @throws IllegalStateException when i(Context) has not run yet
     */
    public static synchronized AppInitializer i() {
        if (instance == null) {
            throw new IllegalStateException("AppInitializer.i(Context) has not run");
        }
        return instance;
    }

    public Controller getController() {
        return controller;
    }
}
