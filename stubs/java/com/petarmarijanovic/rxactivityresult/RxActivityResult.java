// Stand-in for com.petarmarijanovic:rx-activity-result (class
// com.petarmarijanovic.rxactivityresult.RxActivityResult), which no registry here serves. Starts
// the activity from an invisible proxy activity and emits the result the proxy receives, so the
// caller, stopped under the started activity, gets the result before it starts again.
package com.petarmarijanovic.rxactivityresult;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

/**
 * Starts activities for a result and hands the result back as a Single.
 */
public class RxActivityResult {

    private static final String EXTRA_INTENT = "rxactivityresult.INTENT";
    private static final String EXTRA_KEY = "rxactivityresult.KEY";
    private static final AtomicInteger NEXT_KEY = new AtomicInteger();
    private static final Map<Integer, SingleEmitter<ActivityResult>> WAITING = new ConcurrentHashMap<>();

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
            int key = NEXT_KEY.incrementAndGet();
            WAITING.put(key, emitter);
            emitter.setCancellable(() -> WAITING.remove(key));
            activity.startActivity(new Intent(activity, ProxyActivity.class)
                    .putExtra(EXTRA_INTENT, intent)
                    .putExtra(EXTRA_KEY, key));
        });
    }

    /**
     * Invisible activity that starts the intent for a result, emits the result to the waiting
     * Single and finishes. Recreated after a configuration change, it keeps waiting.
     */
    public static class ProxyActivity extends Activity {

        private static final int REQUEST_CODE = 1;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (!WAITING.containsKey(getIntent().getIntExtra(EXTRA_KEY, 0))) {
                // Disposed, or recreated after the process died: nothing waits for a result.
                finish();
            } else if (savedInstanceState == null) {
                startActivityForResult(getIntent().getParcelableExtra(EXTRA_INTENT), REQUEST_CODE);
            }
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            SingleEmitter<ActivityResult> emitter = WAITING.remove(getIntent().getIntExtra(EXTRA_KEY, 0));
            if (emitter != null) {
                emitter.onSuccess(new ActivityResult(resultCode, data));
            }
            finish();
        }
    }
}
