package com.gallavio.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Choices the user made on this device, kept in their own shared preferences file.
 */
public class UserPreferences {

    private static final String PREFERENCES_NAME = "user_preferences";

    private final SharedPreferences preferences;

    public UserPreferences(Context context) {
        this.preferences = context.getApplicationContext()
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
