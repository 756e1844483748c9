package com.gallavio.android.activities;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.gallavio.analytics.Analytics;
import com.gallavio.analytics.constants.ActivityName;
import com.gallavio.client.ui.Screen;

/**
 * Base of the app's screens: an AppCompat activity that is a Screen and reports itself to the
 * analytics monitor when it resumes, under the name the activity resolver gives its class.
 */
public abstract class ScreenBasicFragmentActivity extends AppCompatActivity implements Screen {

    @Override
    protected void onResume() {
        super.onResume();
        // Ignored and untranslated activities are not reported
        ActivityName name = Analytics.activityResolver.resolve(getClass());
        if (name != null) {
            Analytics.monitor.onActivityResumed(this, name, null);
        }
    }

    @Override
    public Activity getUiScreen() {
        return this;
    }
}
