package com.gallavio.client.controller;

import com.gallavio.concurrent.Task;
import com.gallavio.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs network work on background threads and lists the tasks still running, so that a logout
 * can cancel them.
 */
public class NetworkTaskExecutor {

    private static final String TAG_LOG = "NetworkTaskExecutor";

    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * @return a snapshot-safe view of the running tasks
     */
    public Iterable<Task> getTasks() {
        return tasks;
    }

    /**
     * Runs the work on a background thread; the task is listed until the work ends.
     */
    public void execute(Task task, Runnable work) {
        tasks.add(task);
        executor.execute(() -> {
            try {
                work.run();
            } catch (RuntimeException e) {
                Log.error(TAG_LOG, "Network task failed", e);
            } finally {
                tasks.remove(task);
            }
        });
    }
}
