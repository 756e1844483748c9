// Stand-in for com.petarmarijanovic:rx-activity-result (class
// com.petarmarijanovic.rxactivityresult.RxActivityResult), which no registry here serves. Starts
// the activity from a headless fragment added to the caller and emits the result it receives.
package com.petarmarijanovic.rxactivityresult;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

/**
 * Starts activities for a result and hands the result back as a Single.
 */
public class RxActivityResult {

    private static final String FRAGMENT_TAG = "RxActivityResultFragment";

    private final Activity activity;

    public RxActivityResult(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts the intent when subscribed (on the main thread) and emits once the started activity
     * returns. Disposing before that drops the result.
     */
    public Single<ActivityResult> start(Intent intent) {
        return Single.create(emitter -> {
            Runnable launch = () -> launch(intent, emitter);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                launch.run();
            } else {
                new Handler(Looper.getMainLooper()).post(launch);
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void launch(Intent intent, SingleEmitter<ActivityResult> emitter) {
        if (emitter.isDisposed()) {
            return;
        }
        ResultFragment fragment = new ResultFragment();
        fragment.intent = intent;
        fragment.emitter = emitter;
        FragmentManager fragmentManager = activity.getFragmentManager();
        fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
        emitter.setCancellable(() -> new Handler(Looper.getMainLooper()).post(fragment::remove));
    }

    /**
     * Headless fragment that starts the intent once it is created and removes itself after the
     * result arrives. Retained, so a configuration change keeps the waiting subscriber.
     */
    @SuppressWarnings("deprecation")
    public static class ResultFragment extends Fragment {

        private static final int REQUEST_CODE = 1;

        private Intent intent;
        private SingleEmitter<ActivityResult> emitter;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
            if (intent == null) {
                // Recreated by the system without a caller: nothing is waiting for a result.
                remove();
                return;
            }
            if (savedInstanceState == null) {
                startActivityForResult(intent, REQUEST_CODE);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            if (emitter != null) {
                emitter.onSuccess(new ActivityResult(resultCode, data));
            }
            remove();
        }

        void remove() {
            if (isAdded()) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
