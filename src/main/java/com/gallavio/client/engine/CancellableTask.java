package com.gallavio.client.engine;

import com.gallavio.concurrent.Task;

/**
 * A task that can be stopped before it ends.
 */
public interface CancellableTask extends Task {

    String getId();

    void cancel();
}
