/*
 * Activity that shows the welcome screen: onCreate sets the layout, asks WelcomeScreenHandler.from
 * for the handler matching the configured auth type, inflates that handler's overlay into a
 * ViewStub and lets it wire its own buttons. It then sets up the toolbar and a swipeable carousel
 * with a dot indicator, switching the status bar and indicator to dark styling when the carousel
 * controller reports a dark theme. The handler is kept in a field so that later activity results
 * can be forwarded to it.
 */
package com.gallavio.android.activities.welcomescreen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import co.movistar.cloud.R;

import com.gallavio.analytics.Analytics;
import com.gallavio.analytics.constants.Event;
import com.gallavio.android.activities.ScreenBasicFragmentActivity;
import com.gallavio.android.controller.carousel.CarouselPagerAdapter;
import com.gallavio.android.controller.carousel.CarouselViewController;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.ui.WelcomeScreen;
import com.gallavio.platform.font.FontUtils;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

public class AndroidWelcomeScreen extends ScreenBasicFragmentActivity
        implements WelcomeScreen {

    /**
     * Set in initializeHandler during onCreate; onActivityResult checks it for null so results are
     * only forwarded once a handler exists.
     */
    private WelcomeScreenHandler welcomeScreenHandler = null;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, otherwise the
        // framework throws.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        setContentView(R.layout.actwelcomescreen);
        // Must run after setContentView, since it looks up the ViewStub in the inflated layout.
        initializeHandler();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        initCarouselView();
    }

    private void initializeHandler() {
        // Throws IllegalStateException for an unknown auth type, which aborts onCreate.
        welcomeScreenHandler = WelcomeScreenHandler.from(this);

        ViewStub welcomeScreenControlsStub = findViewById(R.id.welcome_screen_controls_stub);
        // The layout has to be set before inflate, and a ViewStub can only be inflated once, so
        // this runs a single time per activity.
        welcomeScreenControlsStub.setLayoutResource(welcomeScreenHandler.getLayoutResourceId());

        View view = welcomeScreenControlsStub.inflate();
        welcomeScreenHandler.handleView(view);

    }

    private void initCarouselView() {
        // Supplies both the carousel pages and the dark-theme flag used below.
        final CarouselViewController controller = new CarouselViewController(getApplicationContext());

        ViewPager carouselView = findViewById(R.id.carousel_view);
        carouselView.setAdapter(new CarouselPagerAdapter(this, controller));
        // Sends an analytics swipe event on every page selection.
        carouselView.addOnPageChangeListener(new MonitorNotifierListener());

        DotsIndicator dotsIndicator = findViewById(R.id.dots_indicator);
        dotsIndicator.setViewPager(carouselView);

        // In dark theme the status bar is made translucent with light icons, and the dots are
        // drawn white to stay visible.
        if (controller.isDarkTheme()) {
            forceDarkStatusBar();
            dotsIndicator.setPointsColor(Color.WHITE);
        }

        View viewTopShadow = findViewById(R.id.welcome_screen_top_shadow);
        // The top shadow is shown only in dark theme; otherwise it keeps the visibility from the
        // layout.
        if (controller.isDarkTheme()) {
            viewTopShadow.setVisibility(View.VISIBLE);
        }
    }

    private void forceDarkStatusBar() {
        // The window flags below need API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // Clears the light-status-bar flag so the status bar icons are drawn light over the
            // dark content.
            clearLightStatusBar(window.getDecorView());
        }
    }

    /**
     * The AND with the complement removes only the light-status-bar bit and keeps every other
     * system UI flag; below API 23 the call does nothing.
     */
    public static void clearLightStatusBar(@NonNull View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setSystemUiVisibility(view.getSystemUiVisibility() &
                    ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (welcomeScreenHandler != null) {
            welcomeScreenHandler.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Done in onPostCreate, after onCreate has installed this toolbar as the action bar.
        Toolbar toolbar = findViewById(R.id.toolbar);
        FontUtils.setToolbarCustomFont(toolbar, this);
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.WELCOME_SCREEN_ID;
    }

    @Override
    public Activity getUiScreen() {
        return this;
    }

    /**
     * Static nested class, so it holds no reference to the activity; only onPageSelected acts.
     */
    private static class MonitorNotifierListener implements ViewPager.OnPageChangeListener {
        //Called when the page is changed
        @Override
        public void onPageSelected(int position) {
            Analytics.monitor.sendEvent(Event.WELCOME_SCREEN_SWIPE);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

}
