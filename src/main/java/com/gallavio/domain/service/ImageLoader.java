package com.gallavio.domain.service;

import android.content.Context;

/**
 * Loads the images of items for the screens that list them. The folders screens take one, though
 * they show no item images yet, so it offers no loading calls so far.
 */
public class ImageLoader {

    private final Context context;

    public ImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }
}
