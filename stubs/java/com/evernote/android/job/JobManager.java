// Stand-in for com.evernote:android-job (class com.evernote.android.job.JobManager), which no
// registry here serves. Runs requests in process on a small scheduled thread pool instead of the
// platform job scheduler; nothing survives a process restart.
package com.evernote.android.job;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Singleton that keeps the job creators and runs scheduled JobRequests.
 */
public final class JobManager {

    private static final String TAG_LOG = "JobManager";

    private static volatile JobManager instance;

    private final Context context;
    private final List<JobCreator> creators = new CopyOnWriteArrayList<>();
    private final Map<Integer, Scheduled> scheduled = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    /**
     * Every job runs on these two daemon threads inside the app process, whereas the library hands
     * requests to the platform's scheduling services.
     */
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, r -> {
        Thread thread = new Thread(r, "JobManager");
        thread.setDaemon(true);
        return thread;
    });

    private JobManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Creates the singleton on the first call; later calls return the same instance.
     */
    public static JobManager create(Context context) {
        if (instance == null) {
            synchronized (JobManager.class) {
                if (instance == null) {
                    instance = new JobManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * @throws IllegalStateException when create(Context) has not been called yet
     */
    public static JobManager instance() {
        if (instance == null) {
            throw new IllegalStateException("You need to call create() at least once");
        }
        return instance;
    }

    public void addJobCreator(JobCreator creator) {
        creators.add(creator);
    }

    /**
     * Cancels every pending request with this tag. A job already running finishes.
     *
     * @return how many requests were cancelled
     */
    public int cancelAllForTag(String tag) {
        int count = 0;
        Iterator<Map.Entry<Integer, Scheduled>> iterator = scheduled.entrySet().iterator();
        while (iterator.hasNext()) {
            Scheduled entry = iterator.next().getValue();
            if (entry.request.getTag().equals(tag)) {
                entry.future.cancel(false);
                iterator.remove();
                count++;
            }
        }
        return count;
    }

    int schedule(JobRequest request) {
        int id = nextId.getAndIncrement();
        Runnable run = () -> runJob(id, request);
        ScheduledFuture<?> future = request.getIntervalMs() > 0
                ? executor.scheduleAtFixedRate(run, request.getIntervalMs(), request.getIntervalMs(), TimeUnit.MILLISECONDS)
                : executor.schedule(run, 0, TimeUnit.MILLISECONDS);
        scheduled.put(id, new Scheduled(request, future));
        return id;
    }

    private void runJob(int id, JobRequest request) {
        if (request.getIntervalMs() <= 0) {
            scheduled.remove(id);
        }
        Job job = createJob(request.getTag());
        if (job == null) {
            Log.w(TAG_LOG, "No JobCreator knows the tag " + request.getTag());
            return;
        }
        try {
            Job.Result result = job.runJob(context, new Job.Params(request.getTag(), request.getExtras()));
            Log.d(TAG_LOG, "Job " + request.getTag() + " finished with " + result);
        } catch (RuntimeException e) {
            Log.e(TAG_LOG, "Job " + request.getTag() + " failed", e);
        }
    }

    private Job createJob(String tag) {
        for (JobCreator creator : new ArrayList<>(creators)) {
            Job job = creator.create(tag);
            if (job != null) {
                return job;
            }
        }
        return null;
    }

    private static final class Scheduled {
        final JobRequest request;
        final ScheduledFuture<?> future;

        Scheduled(JobRequest request, ScheduledFuture<?> future) {
            this.request = request;
            this.future = future;
        }
    }
}
