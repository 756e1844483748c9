/*
 * RxJava helpers: a consumer that logs errors, a consumer that does nothing, and a dispose that
 * accepts null.
 */
package com.gallavio.util;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class RXUtils {

    private static final String TAG_LOG = "RXUtils";

    /**
     * Every error logged through this consumer uses the same tag and message, so the stream that
     * failed shows only in the stack trace.
     */
    public static final Consumer<Throwable> LOG_ERROR = t -> Log.error(TAG_LOG, "Error in stream", t);

    public static <T> Consumer<T> doNothing() {
        return t -> { };
    }

    /**
     * Null or already disposed is fine.
     */
    public static void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
