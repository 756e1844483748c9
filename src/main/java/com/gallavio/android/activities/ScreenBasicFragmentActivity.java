package com.gallavio.android.activities;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.gallavio.analytics.Analytics;
import com.gallavio.analytics.constants.ActivityName;
import com.gallavio.client.ui.Screen;
import com.gallavio.ui.CompositionRoot;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Base of the app's screens: an AppCompat activity that is a Screen and reports itself to the
 * analytics monitor when it resumes, under the name the activity resolver gives its class.
 */
public abstract class ScreenBasicFragmentActivity extends AppCompatActivity implements Screen {

    private final CompositeDisposable flowRequests = new CompositeDisposable();

    /**
     * After the work given, asks the startup flow which screen follows this one, off the main
     * thread (it may block on the server), opens it and finishes.
     *
     * @param online reads the terms status from the server rather than the stored copy
     */
    protected void showNextScreenInFlow(boolean online, Completable before, Consumer<Throwable> onError) {
        flowRequests.add(before.andThen(Single.fromCallable(() -> CompositionRoot
                        .getStartupFlowIntentSupplier(online, getApplicationContext())
                        .getIntentForNextScreen(getScreenId(), this)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(intent -> {
                    CompositionRoot.getNavigationManager().startActivity(this, intent);
                    finish();
                }, onError));
    }

    @Override
    protected void onDestroy() {
        flowRequests.dispose();
        super.onDestroy();
    }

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
