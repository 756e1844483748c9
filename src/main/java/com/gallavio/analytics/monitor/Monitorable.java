package com.gallavio.analytics.monitor;

/**
 * A part of a screen (e.g. a fragment) that reports its own session to the monitor when it
 * becomes visible.
 */
public interface Monitorable {

    void reportSessionToMonitor();
}
