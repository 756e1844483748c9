package com.gallavio.client.controller;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.util.Log;

import java.util.Locale;

/**
 * Keeps track of the language the user runs the application in.
 */
public class UserLanguageHandler {

    private static final String TAG_LOG = "UserLanguageHandler";

    private final Configuration configuration;

    public UserLanguageHandler(Controller controller) {
        this.configuration = controller.getConfiguration();
    }

    /**
     * Stores the device language when it differs from the one stored, or always when forced.
     */
    public void saveUserLanguageStatus(boolean force) {
        String language = Locale.getDefault().getLanguage();
        if (force || !language.equals(configuration.getUserLanguage())) {
            if (Log.isLoggable(Log.DEBUG)) {
                Log.debug(TAG_LOG, "User language is now " + language);
            }
            configuration.setUserLanguage(language);
            configuration.save();
        }
    }
}
