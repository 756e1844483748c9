package com.gallavio.contacts;

/**
 * Entry point of the contacts sync: its job scheduler and the notification its foreground
 * service shows.
 */
public class ContactsSync implements ContactsSyncI {

    private static final ContactsSync instance = new ContactsSync();

    private final ContactsSyncScheduler scheduler = new ContactsSyncScheduler();
    private final ContactsSyncNotificationBuilder notificationBuilder = new ContactsSyncNotificationBuilder();

    public static ContactsSync getInstance() {
        return instance;
    }

    @Override
    public ContactsSyncScheduler scheduler() {
        return scheduler;
    }

    public ContactsSyncNotificationBuilder foregroundNotification() {
        return notificationBuilder;
    }
}
