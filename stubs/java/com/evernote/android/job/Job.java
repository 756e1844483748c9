// Stand-in for com.evernote:android-job (class com.evernote.android.job.Job), which no registry here
// serves. Holds only the members this program calls; JobManager runs it.
package com.evernote.android.job;

import android.content.Context;

import com.evernote.android.job.util.support.PersistableBundleCompat;

/**
 * A unit of background work. JobManager creates it through a JobCreator and calls onRunJob on a
 * worker thread.
 */
public abstract class Job {

    public enum Result {
        SUCCESS,
        FAILURE
    }

    private Context context;

    /**
     * Runs the work on the calling (worker) thread and returns its outcome.
     */
    protected abstract Result onRunJob(Params params);

    protected final Context getContext() {
        return context;
    }

    final Result runJob(Context context, Params params) {
        this.context = context;
        return onRunJob(params);
    }

    /**
     * What the scheduled request carried: its tag and extras.
     */
    public static final class Params {
        private final String tag;
        private final PersistableBundleCompat extras;

        Params(String tag, PersistableBundleCompat extras) {
            this.tag = tag;
            this.extras = extras;
        }

        public String getTag() {
            return tag;
        }

        public PersistableBundleCompat getExtras() {
            return extras;
        }
    }
}
