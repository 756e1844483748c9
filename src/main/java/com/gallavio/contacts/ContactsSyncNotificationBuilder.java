/*
 * Builds the ongoing, low-importance notification that the contacts sync foreground service shows,
 * titled with the app's label and using the platform sync icon. On Android 8 and later, it
 * registers the notification channel first, because the builder there needs a channel id.
 */
package com.gallavio.contacts;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Builds the notification shown while the contacts sync service runs in the foreground.
 */
public class ContactsSyncNotificationBuilder {

    private static final String CHANNEL_ID = "contacts_sync";

    public Notification build(Context context) {
        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
        Notification.Builder builder;
        // Creating a channel that already exists under the same id is allowed, so each call to
        // build can register it again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        return builder.setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(appName)
                .setOngoing(true)
                .build();
    }
}
