package com.gallavio.contacts;

/**
 * The contacts sync feature as the rest of the app sees it.
 */
public interface ContactsSyncI {

    /**
     * @return the scheduler of the contacts sync jobs
     */
    ContactsSyncScheduler scheduler();
}
