/*
 * Runs a scheduled contacts sync job on one shared worker thread. onRunJob blocks until sync
 * finishes, and sync asks ContactsSyncEngine whether a sync is needed, honoring the optional
 * local-change flag. If it is needed, sync starts ContactsSyncService with an optional reset
 * direction read from the job extras.
 */
package com.gallavio.contacts.job;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.gallavio.functional.Optional;
import com.gallavio.util.Log;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ContactsSyncJob extends Job {
    private final static String LOG_TAG = "ContactsSyncJob";

    public final static String JOB_TAG_SINGLE = "SingleContactsSyncJob";
    public final static String JOB_TAG_PERIODIC = "PeriodicContactsSyncJob";
    public final static String JOB_TAG_RESET = "ResetContactsSyncJob";

    /**
     * One thread shared across all instances, so jobs of every tag run their sync steps one at a
     * time.
     */
    private final static ExecutorService singleThread = Executors.newFixedThreadPool(1);

    @Override
    protected @NonNull Result onRunJob(@NonNull Params params) {
        Log.info(LOG_TAG, () -> String.format("Received request to start job with tag '%s'", params.getTag()));
        try {
            // blockingGet makes the job's own thread wait for the result and rethrows any
            // exception from sync; the finally block still logs completion in that case.
            return Single.fromCallable(() -> sync(params))
                    .subscribeOn(Schedulers.from(singleThread))
                    .blockingGet();
        } finally {
            Log.info(LOG_TAG, () -> String.format("Job with tag '%s' completed", params.getTag()));
        }
    }

    private Result sync(@NonNull Params params) {
        Log.info(LOG_TAG, () -> String.format("Contacts sync request for tag '%s' started", params.getTag()));
        if (!new ContactsSyncEngine(getContext()).isSyncRequired(checkLocalChanges(params))) {
            Log.info(LOG_TAG, () -> "Sync is not required");
            return Result.SUCCESS;
        }

        // SUCCESS is returned once the start call returns, whatever the service later does.
        ContactsSyncService.start(getContext(), resetDirection(params));
        return Result.SUCCESS;
    }

    private boolean checkLocalChanges(@NonNull Params params) {
        return params.getExtras().getBoolean("CHECK_LOCAL_CHANGES_EXTRA", false);
    }

    private Optional<Integer> resetDirection(@NonNull Params params) {
        // containsKey separates an absent extra from a stored 0: a stored 0 yields Optional.of(0),
        // a missing key yields empty.
        if (params.getExtras().containsKey("RESET_DIRECTION_EXTRA")) {
            return Optional.of(params.getExtras().getInt("RESET_DIRECTION_EXTRA", 0));
        } else {
            return Optional.empty();
        }
    }
}
