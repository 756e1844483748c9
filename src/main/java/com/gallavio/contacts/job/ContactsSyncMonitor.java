/*
 * Holds one process-wide contacts sync status, which is Idle until the first update; each update
 * is logged at debug level and then stored.
 */
package com.gallavio.contacts.job;

import com.gallavio.util.Log;

/**
 * Keeps the status of the contacts sync, as ContactsSyncService reports it.
 */
public class ContactsSyncMonitor {

    private static final String TAG_LOG = "ContactsSyncMonitor";

    private static final ContactsSyncMonitor instance = new ContactsSyncMonitor();

    /**
     * Volatile, so a status set on one thread is seen by getStatus on any other thread without
     * locking.
     */
    private volatile ContactsSyncStatus status = ContactsSyncStatus.Idle;

    public static ContactsSyncMonitor getInstance() {
        return instance;
    }

    public void updateStatus(ContactsSyncStatus status) {
        Log.debug(TAG_LOG, () -> "Contacts sync status: " + status);
        this.status = status;
    }

    public ContactsSyncStatus getStatus() {
        return status;
    }
}
