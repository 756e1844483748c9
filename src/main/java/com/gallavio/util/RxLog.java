package com.gallavio.util;

import io.reactivex.MaybeTransformer;
import io.reactivex.ObservableTransformer;

/**
 * Transformers that log what passes through a stream and leave it unchanged.
 */
public class RxLog {

    private static final String TAG_LOG = "RxLog";

    /**
     * Logs each item, after the given prefix.
     */
    public static <T> ObservableTransformer<T, T> log(String prefix) {
        return upstream -> upstream.doOnNext(item -> Log.debug(TAG_LOG, () -> prefix + item));
    }

    public static <T> ObservableTransformer<T, T> error(String tag, String msg) {
        return upstream -> upstream.doOnError(t -> Log.error(tag, msg, t));
    }

    public static <T> MaybeTransformer<T, T> maybeError(String tag, String msg) {
        return upstream -> upstream.doOnError(t -> Log.error(tag, msg, t));
    }
}
