/*
 * Static wrapper over android.util.Log with one level threshold for the process. ERROR to TRACE
 * run 0 to 3, so a higher level lets more messages through. The level starts at DEBUG, so trace
 * output appears only after setLogLevel(TRACE). Error methods skip the check.
 */
package com.gallavio.util;

import com.gallavio.functional.Supplier;

/**
 * The app's log, written to the Android log. A message is written when its level is at most the
 * current level; errors are always written. Supplier forms build their text only when written.
 */
public class Log {

    public static final int ERROR = 0;
    public static final int INFO = 1;
    public static final int DEBUG = 2;
    public static final int TRACE = 3;

    /**
     * Volatile, so a level set on one thread is seen by loggers on other threads without locking.
     */
    private static volatile int level = DEBUG;

    public static void setLogLevel(int newLevel) {
        level = newLevel;
    }

    public static int getLogLevel() {
        return level;
    }

    public static boolean isLoggable(int messageLevel) {
        // With level INFO (1), debug (2) is dropped and info (1) passes; a negative level drops
        // everything except the error methods.
        return messageLevel <= level;
    }

    public static void trace(String tag, String msg) {
        if (isLoggable(TRACE)) {
            android.util.Log.v(tag, msg);
        }
    }

    public static void trace(String tag, Supplier<String> msg) {
        if (isLoggable(TRACE)) {
            android.util.Log.v(tag, msg.get());
        }
    }

    public static void debug(String tag, String msg) {
        if (isLoggable(DEBUG)) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void debug(String tag, Supplier<String> msg) {
        if (isLoggable(DEBUG)) {
            android.util.Log.d(tag, msg.get());
        }
    }

    public static void info(String tag, String msg) {
        if (isLoggable(INFO)) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void info(String tag, Supplier<String> msg) {
        if (isLoggable(INFO)) {
            android.util.Log.i(tag, msg.get());
        }
    }

    public static void error(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void error(String tag, Supplier<String> msg) {
        // No level check, so the supplier is always evaluated here.
        android.util.Log.e(tag, msg.get());
    }

    public static void error(String tag, String msg, Throwable t) {
        android.util.Log.e(tag, msg, t);
    }

    public static void error(String tag, Supplier<String> msg, Throwable t) {
        android.util.Log.e(tag, msg.get(), t);
    }
}
