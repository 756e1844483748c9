package com.gallavio.client.controller

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Parcelable
import android.text.TextUtils
import androidx.core.app.NotificationManagerCompat
import com.gallavio.analytics.Analytics
import com.gallavio.analytics.constants.Event
import com.gallavio.analytics.monitor.Monitor

/**
 * Special [BroadcastReceiver] which is intended to be used as part of the [NotificationCompat.Builder]'s
 * [NotificationCompat.Builder#setDeleteIntent], so that it can send analytics events when the users click or dismiss the notification.
 *
 * To use it, the static methods [createClickIntent] and [createDismissIntent] should be used
 * by passing to them any pending intent which was intended to be fired from the notification on click and also an [Events]
 * object containing the proper [Event]s for both show, click and dismiss.
 *
 * After creating them, the intents should be set as the click intent and the delete intent for the
 * notification. This way clicking of the notification will result in sending the click analytics event and
 * firing the pending intent, while clicking its "X" (dismiss) will result in sending the dismiss analytics event.
 *
 * To send the click and dismiss analytics events, this receiver can be also used for notifications which are displayed through other means -
 * e.g. a media style notification or other custom notifications. They just need either a click or dismiss [PendingIntent] which redirects
 * its broadcast to this receiver and also the [Events] object which has the proper events to be sent.
 *
 * The same can be done if covering notifications displayed programmatically, for example through a [NotificationManagerCompat].
 * First the click or dismiss [Intent] to be set to the [NotificationCompat.Builder]'s [NotificationCompat.Builder#setActions]
 * can be created as above, by using either [createClickIntent] or [createDismissIntent].
 *
 * After creating a [Notification] through the [NotificationCompat.Builder] built using the above in the [NotificationManagerCompat]
 * just call [sendShowEventIfNotificationIsEnabled] by passing to it the [Events] object and the [Notification]. This will send
 * the show event only if the notification is enabled on the device.
 * This way clicking the button on the notification will result in sending the click analytics event and
 * firing the pending intent, while clicking its "X" (dismiss) will result in sending the dismiss analytics event.
 */
class NotificationAnalytics(private val monitor: Monitor) : BroadcastReceiver() {

    companion object {

        private const val EXTRA_ANALYTICS_EVENTS = "EXTRA_ANALYTICS_EVENTS"
        private const val EXTRA_PENDING_INTENT = "EXTRA_PENDING_INTENT"
        private const val ACTION_CLICK = "NOTIFICATION_ACTION_CLICK"
        private const val ACTION_DISMISSED = "NOTIFICATION_ACTION_DISMISSED"

        /**
         * Creates a [PendingIntent] to be used as click intent for a [Notification] so that, when the Notification
         * is clicked, not only the [pendingIntent] will be triggered, but also be sent the analytics click event
         * specified in the [events].
         *
         * @param events The [Events] where the [Events.click] event will be used.
         * @param pendingIntent An optional [PendingIntent] which will be triggered after sending the click [Event].
         * @param appContext The [Context] of the application from external callers.
         */
        @JvmStatic
        fun createClickIntent(events: Events, pendingIntent: PendingIntent?, appContext: Context): PendingIntent {
            // The click event is sent before the optional pending intent is fired, both inside
            // onReceive.
            return createIntentWithAnalytics(events, ACTION_CLICK, pendingIntent, appContext)
        }

        /**
         * Creates a [PendingIntent] to be used as dismiss intent for a [Notification] so that, when the Notification
         * is dismissed, the analytics dismiss event specified in the [events] will be sent.
         *
         * @param events The [Events] where the [Events.dismiss] event will be used.
         * @param appContext The [Context] of the application from external callers.
         */
        @JvmStatic
        fun createDismissIntent(events: Events, pendingIntent: PendingIntent?, appContext: Context): PendingIntent {
            // Same construction as the click intent. Only the action differs, so the receiver
            // sends the dismiss event instead of the click event.
            return createIntentWithAnalytics(events, ACTION_DISMISSED, pendingIntent, appContext)
        }

        /**
         * Sends the [Events.show] from the [events].
         */
        private fun sendShowEvent(events: Events, monitor: Monitor) {
            // Sends unconditionally. Callers outside this class go through
            // sendShowEventIfNotificationIsEnabled.
            monitor.sendEvent(events.show)
        }

        /**
         * Sends the [Events.show] if the [notification] is displayed on device.
         *
         * @param events the [Events] where the [Events.show] will be used.
         * @param notification the [Notification] which will be checked if in fact it is enabled.
         * @param appContext the [Context] from internal callers.
         */
        @JvmStatic
        fun sendShowEventIfNotificationIsEnabled(events: Events, notification: Notification, appContext: Context) {
            // The show event is sent only when the notification would actually be visible. Click
            // and dismiss events are sent from onReceive without this check.
            if (isNotificationEnabled(appContext, notification)) {
                // Uses the global Analytics.monitor, because the companion has no receiver
                // instance and so no injected monitor.
                sendShowEvent(events, Analytics.monitor)
            }
        }

        /**
         * Sends the [Events.click].
         *
         * This is here to allow sending clicks events when the notification is made through the [NotificationManagerCompat#notify]
         * and the [NotificationCompat.Builder#setActions] is used for displaying the notification.
         *
         * @param events The [Events] where the [Events.click] will be used.
         * @param monitor The [Monitor] instance through which the event will be sent.
         */
        @JvmStatic
        fun sendClickEvent(events: Events, monitor: Monitor) {
            // Also called from onReceive for broadcasts with the click action.
            monitor.sendEvent(events.click)
        }

        /**
         * Sends the [Events.dismiss].
         *
         * This is here to allow sending dismissal events when the notification is made through the [NotificationManagerCompat#notify]
         * and the [NotificationCompat.Builder#setActions] is used for displaying the notification.
         *
         * @param events The [Events] where the [Events.dismiss] will be used.
         * @param monitor The [Monitor] instance through which the event will be sent.
         */
        @JvmStatic
        fun sendDismissEvent(events: Events, monitor: Monitor) {
            // Also called from onReceive for broadcasts with the dismiss action.
            monitor.sendEvent(events.dismiss)
        }

        private fun createIntentWithAnalytics(
            events: Events,
            action: String,
            pendingIntent: PendingIntent?,
            appContext: Context
        ): PendingIntent {
            val intent = Intent(appContext, NotificationAnalytics::class.java).apply {
                // The action is the only thing that keeps the click and dismiss PendingIntents
                // apart, and onReceive dispatches on it.
                this.action = action
                // Events is an enum and so Serializable. onReceive reads it back with
                // getSerializableExtra.
                putExtra(EXTRA_ANALYTICS_EVENTS, events)
                if (pendingIntent != null) {
                    // Only added when present, so the hasExtra check in onReceive tells whether
                    // there is anything to fire.
                    putExtra(EXTRA_PENDING_INTENT, pendingIntent)
                }
            }
            // PendingIntents are matched on action, component and request code, not on extras. The
            // request code follows the wrapped pending intent, or the events when there is none, so
            // FLAG_UPDATE_CURRENT replaces only the extras of the same notification's intent.
            return PendingIntent.getBroadcast(appContext, pendingIntent?.hashCode() ?: events.ordinal, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        /**
         * Checks whether the [notification] is enabled on device or not.
         *
         * If the API version is 26 or higher, it checks the importance of provided [Notification]'s [NotificationChannel].
         * It will return false if the [Notification] does not have any channel or if the importance is set to "none".
         * Otherwise it falls back to the [NotificationManagerCompat.areNotificationsEnabled].
         */
        private fun isNotificationEnabled(appContext: Context, notification: Notification): Boolean {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannelId = notification.channelId
                // A notification with a null or empty channel id counts as not shown on API 26+.
                // The app-wide setting is not consulted as a fallback.
                if (TextUtils.isEmpty(notificationChannelId)) {
                    return false
                }
                val systemNotificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // A channel not registered with the system counts as not shown.
                val notificationChannel: NotificationChannel = systemNotificationManager.getNotificationChannel(notificationChannelId)
                    ?: return false
                val notificationImportance = notificationChannel.importance
                // Any importance other than IMPORTANCE_NONE, including min or low, counts as
                // enabled.
                notificationImportance != NotificationManager.IMPORTANCE_NONE
            } else {
                // Before API 26 there are no channels, so only the app-wide notification switch
                // decides.
                NotificationManagerCompat.from(appContext).areNotificationsEnabled()
            }
        }
    }

    /**
     * This should have a zero-parameter constructor, as it will be initialized by Android itself
     * from the Manifest.
     */
    constructor() : this(Analytics.monitor)

    override fun onReceive(context: Context, intent: Intent) {
        // Broadcasts without the events extra or without an action are ignored entirely, and any
        // attached pending intent is not fired.
        if (!intent.hasExtra(EXTRA_ANALYTICS_EVENTS) || intent.action == null) {
            return
        }
        val events = intent.getSerializableExtra(EXTRA_ANALYTICS_EVENTS) as Events
        // An unrecognised action sends no event, but the pending intent below is still fired.
        when (intent.action) {
            ACTION_CLICK -> sendClickEvent(events, monitor)
            ACTION_DISMISSED -> sendDismissEvent(events, monitor)
        }
        // The analytics event is sent before the wrapped intent is fired. This applies to dismiss
        // too, since createDismissIntent also accepts a pending intent.
        if (intent.hasExtra(EXTRA_PENDING_INTENT)) {
            val pendingIntent = intent.getParcelableExtra<Parcelable>(EXTRA_PENDING_INTENT) as PendingIntent
            pendingIntent.send()
        }
    }

    /**
     * Contains the corresponding analytics events to be used for notifications.
     */
    enum class Events(val show: Event, val click: Event, val dismiss: Event) {

        /**
         * Each entry bundles the show, click and dismiss events of one notification type. A new
         * notification type needs its own entry, since the whole entry travels in the intent.
         */
        CHANGED_CREDENTIALS(
            Event.NOTIFICATION_CHANGED_CREDENTIALS_SHOW,
            Event.NOTIFICATION_CHANGED_CREDENTIALS_CLICK,
            Event.NOTIFICATION_CHANGED_CREDENTIALS_DISMISS
        ),
        CREATE_BLOG(
            Event.NOTIFICATION_CREATE_BLOG_SHOW,
            Event.NOTIFICATION_CREATE_BLOG_CLICK,
            Event.NOTIFICATION_CREATE_BLOG_DISMISS
        ),
        CREATE_FAMILY(
            Event.NOTIFICATION_CREATE_FAMILY_SHOW,
            Event.NOTIFICATION_CREATE_FAMILY_CLICK,
            Event.NOTIFICATION_CREATE_FAMILY_DISMISS
        ),
        NEW_STUFF_IN_FAMILY(
            Event.NOTIFICATION_NEW_STUFF_IN_FAMILY_SHOW,
            Event.NOTIFICATION_NEW_STUFF_IN_FAMILY_CLICK,
            Event.NOTIFICATION_NEW_STUFF_IN_FAMILY_DISMISS
        ),
        NEW_MEMBER_IN_FAMILY(
            Event.NOTIFICATION_NEW_MEMBER_IN_FAMILY_SHOW,
            Event.NOTIFICATION_NEW_MEMBER_IN_FAMILY_CLICK,
            Event.NOTIFICATION_NEW_MEMBER_IN_FAMILY_DISMISS
        ),
        GRACE_PERIOD(
            Event.NOTIFICATION_GRACE_PERIOD_SHOW,
            Event.NOTIFICATION_GRACE_PERIOD_CLICK,
            Event.NOTIFICATION_GRACE_PERIOD_DISMISS
        ),
        THIS_DEVICE(
            Event.NOTIFICATION_THIS_DEVICE_SHOW,
            Event.NOTIFICATION_THIS_DEVICE_CLICK,
            Event.NOTIFICATION_THIS_DEVICE_DISMISS
        ),
        MY_CONNECTIONS(
            Event.NOTIFICATION_MY_CONNECTIONS_SHOW,
            Event.NOTIFICATION_MY_CONNECTIONS_CLICK,
            Event.NOTIFICATION_MY_CONNECTIONS_DISMISS
        ),
        FREE_UP_STORAGE(
            Event.NOTIFICATION_FREE_UP_STORAGE_SHOW,
            Event.NOTIFICATION_FREE_UP_STORAGE_CLICK,
            Event.NOTIFICATION_FREE_UP_STORAGE_DISMISS
        ),
        NEW_HIGHLIGHT(
            Event.NOTIFICATION_NEW_HIGHLIGHT_SHOW,
            Event.NOTIFICATION_NEW_HIGHLIGHT_CLICK,
            Event.NOTIFICATION_NEW_HIGHLIGHT_DISMISS
        ),
        NEW_ITEMS_IN_LABEL(
            Event.NOTIFICATION_NEW_ITEMS_IN_LABEL_SHOW,
            Event.NOTIFICATION_NEW_ITEMS_IN_LABEL_CLICK,
            Event.NOTIFICATION_NEW_ITEMS_IN_LABEL_DISMISS
        ),
        NEW_USERS_IN_LABEL(
            Event.NOTIFICATION_NEW_USERS_IN_LABEL_SHOW,
            Event.NOTIFICATION_NEW_USERS_IN_LABEL_CLICK,
            Event.NOTIFICATION_NEW_USERS_IN_LABEL_DISMISS
        ),
        FACE_CONSENT(
            Event.NOTIFICATION_FACE_CONSENT_SHOW,
            Event.NOTIFICATION_FACE_CONSENT_CLICK,
            Event.NOTIFICATION_FACE_CONSENT_DISMISS
        );
    }
}
