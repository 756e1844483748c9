package com.gallavio.android.controller.carousel;

import android.content.Context;

import co.movistar.cloud.R;

/**
 * Content and look of the welcome screen carousel, read from res/values/carousel.xml: one page per
 * text, each with its picture.
 */
public class CarouselViewController {

    private static final int[] PAGE_IMAGES = {
            android.R.drawable.ic_menu_gallery,
            android.R.drawable.ic_menu_upload,
            android.R.drawable.ic_menu_share,
    };

    private final Context context;

    public CarouselViewController(Context context) {
        this.context = context;
    }

    /**
     * @return true when the carousel pages are dark, so what is drawn over them must be light
     */
    public boolean isDarkTheme() {
        return context.getResources().getBoolean(R.bool.carousel_dark_theme);
    }

    public int getPageCount() {
        return getPageTexts().length;
    }

    public String getPageText(int position) {
        return getPageTexts()[position];
    }

    public int getPageImage(int position) {
        return PAGE_IMAGES[position % PAGE_IMAGES.length];
    }

    private String[] getPageTexts() {
        return context.getResources().getStringArray(R.array.carousel_page_texts);
    }
}
