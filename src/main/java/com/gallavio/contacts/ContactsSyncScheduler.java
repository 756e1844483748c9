package com.gallavio.contacts;

import android.content.Context;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.gallavio.contacts.job.ContactsSyncJob;
import com.gallavio.util.Log;

import java.util.concurrent.TimeUnit;

/**
 * Schedules the contacts sync jobs: one sync right away and then a periodic check for local
 * changes. Each tag is handled by a new ContactsSyncJob.
 */
public class ContactsSyncScheduler {

    private static final String TAG_LOG = "ContactsSyncScheduler";

    private static final long PERIOD_MS = TimeUnit.HOURS.toMillis(6);

    /**
     * Set by enable; null while the jobs were never scheduled in this process.
     */
    private JobManager jobManager;

    /**
     * Schedules the jobs for the logged-in user, replacing any scheduled before.
     */
    public synchronized void enable(Context context) {
        if (jobManager == null) {
            jobManager = JobManager.create(context);
            jobManager.addJobCreator(tag -> isContactsSyncTag(tag) ? new ContactsSyncJob() : null);
        }
        cancelAll();
        Log.info(TAG_LOG, "Scheduling contacts sync");
        new JobRequest.Builder(ContactsSyncJob.JOB_TAG_SINGLE).startNow().build().schedule();

        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putBoolean("CHECK_LOCAL_CHANGES_EXTRA", true);
        new JobRequest.Builder(ContactsSyncJob.JOB_TAG_PERIODIC).setExtras(extras).setPeriodic(PERIOD_MS).build().schedule();
    }

    /**
     * Cancels the scheduled jobs (a sync already running finishes).
     */
    public synchronized void disable() {
        Log.info(TAG_LOG, "Disabling contacts sync");
        if (jobManager != null) {
            cancelAll();
        }
    }

    private void cancelAll() {
        jobManager.cancelAllForTag(ContactsSyncJob.JOB_TAG_SINGLE);
        jobManager.cancelAllForTag(ContactsSyncJob.JOB_TAG_PERIODIC);
        jobManager.cancelAllForTag(ContactsSyncJob.JOB_TAG_RESET);
    }

    private static boolean isContactsSyncTag(String tag) {
        return ContactsSyncJob.JOB_TAG_SINGLE.equals(tag)
                || ContactsSyncJob.JOB_TAG_PERIODIC.equals(tag)
                || ContactsSyncJob.JOB_TAG_RESET.equals(tag);
    }
}
