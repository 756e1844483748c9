package com.gallavio.client.controller;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.gallavio.platform.PlatformFactory;

public class ToastUtils {

    /**
     * Shows the localized text of key in a short toast, from any thread.
     */
    public static void showToastMessageForLocalizationKey(String key) {
        String message = Controller.getInstance().getLocalization().getLanguage(key);
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(PlatformFactory.getContext(), message, Toast.LENGTH_SHORT).show());
    }
}
