package com.gallavio.contacts.job;

/**
 * Whether a contacts sync is running.
 */
public enum ContactsSyncStatus {
    Running,
    Idle
}
