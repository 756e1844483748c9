/*
 * Pager adapter whose page count, picture and text come from the controller for each position.
 * Each page view is inflated fresh in instantiateItem, added to the container and returned as the
 * page's key object. That is why destroyItem removes it by that object and isViewFromObject
 * compares by identity.
 */
package com.gallavio.android.controller.carousel;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import co.movistar.cloud.R;

/**
 * Pages of the welcome screen carousel: a picture and a text each, as the controller gives them.
 */
public class CarouselPagerAdapter extends PagerAdapter {

    private final Activity activity;
    private final CarouselViewController controller;

    public CarouselPagerAdapter(Activity activity, CarouselViewController controller) {
        this.activity = activity;
        this.controller = controller;
    }

    @Override
    public int getCount() {
        // The count is read from resources on every call, so it follows the length of the text
        // array.
        return controller.getPageCount();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // With attachToRoot false, inflate returns the page itself rather than the container. That
        // page is both added below and returned as the key.
        View page = LayoutInflater.from(activity).inflate(R.layout.vwcarouselpage, container, false);
        ImageView image = page.findViewById(R.id.carousel_page_image);
        image.setImageResource(controller.getPageImage(position));
        TextView text = page.findViewById(R.id.carousel_page_text);
        text.setText(controller.getPageText(position));
        // Only the dark theme overrides colors. Otherwise the layout's own background and text
        // color stay.
        if (controller.isDarkTheme()) {
            page.setBackgroundColor(Color.DKGRAY);
            text.setTextColor(Color.WHITE);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the same view returned by instantiateItem, so the cast always holds.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
