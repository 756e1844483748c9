// Stand-in for com.evernote:android-job (class com.evernote.android.job.JobRequest), which no
// registry here serves. Built with its Builder and handed to JobManager by schedule().
package com.evernote.android.job;

import com.evernote.android.job.util.support.PersistableBundleCompat;

/**
 * A request to run the job with a tag, now once or periodically.
 */
public final class JobRequest {

    private final String tag;
    private final PersistableBundleCompat extras;
    private final long intervalMs;

    private JobRequest(Builder builder) {
        this.tag = builder.tag;
        this.extras = new PersistableBundleCompat(builder.extras);
        this.intervalMs = builder.intervalMs;
    }

    public String getTag() {
        return tag;
    }

    public PersistableBundleCompat getExtras() {
        return extras;
    }

    /**
     * @return the period in milliseconds, or 0 for a one-off request
     */
    public long getIntervalMs() {
        return intervalMs;
    }

    /**
     * Hands the request to JobManager, which must have been created.
     *
     * @return the id of the scheduled request
     */
    public int schedule() {
        return JobManager.instance().schedule(this);
    }

    public static final class Builder {
        private final String tag;
        private PersistableBundleCompat extras = new PersistableBundleCompat();
        private long intervalMs;

        public Builder(String tag) {
            this.tag = tag;
        }

        public Builder setExtras(PersistableBundleCompat extras) {
            this.extras = extras != null ? extras : new PersistableBundleCompat();
            return this;
        }

        /**
         * Runs the job once, as soon as a worker thread is free.
         */
        public Builder startNow() {
            this.intervalMs = 0;
            return this;
        }

        /**
         * Runs the job every intervalMs milliseconds, the first time after one interval.
         */
        public Builder setPeriodic(long intervalMs) {
            this.intervalMs = intervalMs;
            return this;
        }

        public JobRequest build() {
            return new JobRequest(this);
        }
    }
}
