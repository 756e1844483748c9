package com.gallavio.android;

import android.app.Activity;

public class TooltipManager {

    /**
     * This app shows no tooltip balloons, so there is none to dismiss.
     */
    public static void dismissAllBalloons(Activity activity) {
    }
}
