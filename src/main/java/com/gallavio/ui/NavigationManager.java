package com.gallavio.ui;

import android.app.Activity;
import android.content.Intent;

/**
 * Moves from one screen to the next.
 */
public class NavigationManager {

    public void startActivity(Activity from, Intent intent) {
        from.startActivity(intent);
    }
}
