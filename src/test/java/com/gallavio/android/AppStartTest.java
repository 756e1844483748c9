/*
 * Two Robolectric tests drive the welcome screen. The first builds the screen directly with the
 * disabled-user flag set in the Controller's Configuration, then follows the warning dialog to its
 * confirmation. The second starts the app through StartApp.launch, then swaps the static
 * Analytics.monitor for a recorder before moving the carousel. Both tests check state that the app
 * shares through these singletons instead of reading it from the screen.
 */
package com.gallavio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import co.movistar.cloud.R;

import com.gallavio.StartApp;
import com.gallavio.analytics.Analytics;
import com.gallavio.analytics.monitor.EventTracker;
import com.gallavio.analytics.monitor.Monitor;
import com.gallavio.android.activities.welcomescreen.AndroidWelcomeScreen;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The app starts through its manifest (Application, then the launcher) and the startup
 * flow shows the welcome screen, whose carousel reports each swipe and which warns of a forced
 * logout.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void welcomeScreenWarnsOfADisabledUserUntilTheDialogIsConfirmed() {
        // The flag is set before the activity is built, so the dialog is already there once setup
        // returns.
        Configuration configuration = Controller.getInstance().getConfiguration();
        configuration.setUserDisabledDialog(true);

        Robolectric.buildActivity(AndroidWelcomeScreen.class).setup();
        // getLatestDialog gives the last dialog shown, and the cast expects the warning to be an
        // AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_user_disabled),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button is clicked and the main looper is idled, so queued work runs before
        // the flag is read back.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(configuration.getUserDisabledDialog());
    }

    @Test
    public void launcherShowsWelcomeScreenWhoseSwipesAreReported() throws Exception {
        Activity shown = StartApp.launch();

        assertTrue(shown instanceof AndroidWelcomeScreen);
        assertTrue(shown.findViewById(R.id.welcomescreen_btnsignup).isShown());
        assertTrue(shown.findViewById(R.id.welcomescreen_btnlogin).isShown());

        List<String> tags = new ArrayList<>();
        // The recorder is installed only after the launch, so startup events are not in the list.
        // Only trackEvent records anything.
        Analytics.monitor = new Monitor(RuntimeEnvironment.getApplication(), Collections.singletonList(new EventTracker() {
            public void trackEvent(String tag, Map<String, String> extras) {
                tags.add(tag);
            }

            public void trackScreen(Activity activity, String screenName) {
            }
        }));
        ViewPager carousel = shown.findViewById(R.id.carousel_view);
        // This is one page change, so the list must hold exactly one tag.
        carousel.setCurrentItem(1);
        ShadowLooper.idleMainLooper();

        assertEquals(Collections.singletonList(shown.getString(R.string.monitor_tag_welcome_screen_swipe)), tags);
    }
}
