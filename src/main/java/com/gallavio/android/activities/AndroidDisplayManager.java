/*
 * Bridges the platform-neutral DisplayManager calls to Android: screen requests become Activity
 * starts, notifications are posted through NotificationManagerCompat, and questions, progress and
 * selections become dialogs, toasts, croutons and snackbars. A screen request turns its ScreenID
 * into an Intent through getActivityClass, turns parameter maps into Bundle extras with putExtra,
 * and starts from the top tracked activity or from the application context. A LifecycleTracker
 * registered on the Application keeps the list of live activities and the started and resumed
 * counts that getTopActivity, isAppInBackground and isInForeground read. Every dialog goes through
 * showDialog, which hands out an id at once and keeps the dialog in a map until it is dismissed,
 * so callers close it by that id. Work that touches views goes through runOnMain, which runs it
 * inline on the main thread and posts it from any other thread.
 */
package com.gallavio.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.service.notification.StatusBarNotification;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.gallavio.android.activities.welcomescreen.AndroidWelcomeScreen;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.DialogOption;
import com.gallavio.client.controller.MainScreenController;
import com.gallavio.client.controller.NotificationAnalytics;
import com.gallavio.client.controller.NotificationData;
import com.gallavio.client.controller.PreviewerOption;
import com.gallavio.client.controller.QueryResultProvider;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.Label;
import com.gallavio.client.ui.CroutonContent;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.client.ui.Screen;
import com.gallavio.client.ui.Widget;
import com.gallavio.folders.ui.FoldersSearchScreen;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.ui.webview.OAuth2WebView;
import com.gallavio.ui.webview.WebViewScreen;
import com.gallavio.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Android DisplayManager: each ScreenID opens the Activity of this program mapped to it by
 * getActivityClass (a ScreenID with no Activity here opens nothing and is logged), parameters
 * become Intent extras and screens opened for a result use ScreenID.ordinal() as request code.
 * Calls may come from any thread: everything touching the UI runs on the main thread.
 */
public class AndroidDisplayManager implements DisplayManager {

    private static final String TAG_LOG = "AndroidDisplayManager";

    /** The ScreenID a screen was opened for, given to every screen opened by ScreenID. */
    public static final String EXTRA_SCREEN_ID = "SCREEN_ID";

    /**
     * Every notification posted here goes to this one channel, which createNotificationChannel
     * creates on first use.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "default";
    /**
     * View tags that mark the banners and bars this class adds, so removeTagged can find them
     * again among the activity's content views.
     */
    private static final String CROUTON_TAG = "crouton";
    private static final String SNACKBAR_TAG = "snackbar";
    /**
     * 6000 ms, so a crouton stays six seconds unless it is tapped or cancelled first.
     */
    private static final long CROUTON_DURATION_MILLIS = 6000;

    /**
     * Read and written only inside the synchronized from, which rebuilds it when a different
     * application context arrives.
     */
    private static AndroidDisplayManager instance;

    /**
     * Application context, used for intents, toasts and notifications that must work whether or
     * not any activity is open.
     */
    private final Context appContext;
    /**
     * Handler on the main looper; runOnMain, postOnMainLooper and the crouton and snackbar timers
     * post through it, so their runnables run on the UI thread in posting order.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Activities created and not yet destroyed, the last one on top. */
    private final List<Activity> activities = new ArrayList<>();
    /**
     * Only LifecycleTracker changes these counts; volatile lets isAppInBackground and
     * isInForeground read them from any thread.
     */
    private volatile int startedActivities = 0;
    private volatile int resumedActivities = 0;

    /**
     * Source of dialog ids; incrementAndGet makes the first id 1 and keeps ids unique across
     * threads.
     */
    private final AtomicInteger dialogIds = new AtomicInteger(0);
    /**
     * Dialogs now showing, by id: put when shown, removed by their dismiss listener or by
     * dismissDialog.
     */
    private final Map<Integer, Dialog> dialogs = new ConcurrentHashMap<>();

    /**
     * @return the display manager of the application the given context belongs to
     */
    public static synchronized AndroidDisplayManager from(Context context) {
        // Falls back to the given context when it has no application context, so the context
        // compared below is whatever one the app runs under.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // One instance per application context; a different context builds a fresh manager, whose
        // activity list and counters start empty and fill only from later lifecycle callbacks.
        if (instance == null || instance.appContext != app) {
            instance = new AndroidDisplayManager(app);
        }
        return instance;
    }

    private AndroidDisplayManager(Context appContext) {
        this.appContext = appContext;
        // Only an Application can register lifecycle callbacks; with any other context no tracker
        // runs, the activity list stays empty and isAppInBackground reports true.
        if (appContext instanceof Application) {
            ((Application) appContext).registerActivityLifecycleCallbacks(new LifecycleTracker());
        }
    }

    /**
     * @return the Activity of this program showing the given screen, or null when the program has
     * no such screen
     */
    public static Class<?> getActivityClass(Controller.ScreenID id) {
        // A null id maps to no activity, so createIntent logs it and nothing starts.
        if (id == null) {
            return null;
        }
        // Several ids share one Activity, and the EXTRA_SCREEN_ID extra added by createIntent
        // tells it which one it was opened for; ids not listed fall to default and open nothing.
        switch (id) {
            case SPLASH_SCREEN_ID:
                return AndroidSplashScreen.class;
            case WELCOME_SCREEN_ID:
                return AndroidWelcomeScreen.class;
            case LOGIN_SCREEN_ID:
                return AndroidLoginScreen.class;
            case SIGNUP_SCREEN_ID:
                return AndroidSignupScreen.class;
            case TERMS_OF_SERVICE_SCREEN_ID:
                return AndroidTermsScreen.class;
            case HOME_SCREEN_ID:
                return AndroidHomeScreen.class;
            case MY_CONNECTIONS_SCREEN_ID:
                return AndroidMyConnectionsScreen.class;
            case WEB_VIEW_SCREEN_ID:
                return WebViewScreen.class;
            // Three login flows use the same web view Activity, e.g. SSO_LOGIN_SCREEN_ID and
            // OAUTH2_WEBVIEW_SCREEN_ID both return OAuth2WebView.
            case OAUTH2_WEBVIEW_SCREEN_ID:
            case MOBILECONNECT_LOGIN_SCREEN:
            case SSO_LOGIN_SCREEN_ID:
                return OAuth2WebView.class;
            case EMAIL_REQUEST_SCREEN_ID:
                return AndroidEmailRequestScreen.class;
            case SERVICE_SETTINGS_SCREEN_ID:
            case SERVICE_VIEW_CONNECTION_SCREEN_ID:
                return AndroidServiceScreen.class;
            case CHOOSE_SUBSCRIPTION_SCREEN_ID:
                return AndroidChooseSubscriptionScreen.class;
            case FOLDERS_SEARCH_SCREEN:
                return FoldersSearchScreen.class;
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ screens

    @Override
    public void showScreen(Controller.ScreenID id) {
        // The cast picks the Map overload; with no parameters the Intent carries only
        // EXTRA_SCREEN_ID.
        showScreen(id, (Map<String, Object>) null, false);
    }

    @Override
    public void showScreen(Controller.ScreenID id, boolean clearScreenHistory) {
        showScreen(id, (Map<String, Object>) null, clearScreenHistory);
    }

    @Override
    public void showScreenFromParent(Controller.ScreenID id, Screen parentScreen) {
        // Passes no parameters to the Map overload, which opens the screen for a result.
        showScreenFromParent(id, parentScreen, null);
    }

    @Override
    public void showScreenFromParent(Controller.ScreenID id, Screen parentScreen, Map<String, Object> parameters) {
        // The request code is the ordinal, so the parent's onActivityResult sees id.ordinal();
        // reordering the ScreenID constants changes these codes.
        showScreenForResult(id, parameters, id.ordinal(), parentScreen);
    }

    @Override
    public void showScreenFromParent(Controller.ScreenID id, RefreshablePlugin plugin, Screen parent) {
        // The plugin travels as its id under REFRESHABLE_PLUGIN_ID_PARAM, not as an object in the
        // Intent.
        showScreenForResult(id, pluginParameters(plugin, null), id.ordinal(), parent);
    }

    @Override
    public void showScreen(Controller.ScreenID id, Map<String, Object> parameters) {
        showScreen(id, parameters, false);
    }

    @Override
    public void showScreen(Controller.ScreenID id, Map<String, Object> parameters, boolean clearScreenHistory) {
        // createIntent logs and returns null for an unmapped id; the early return keeps that case
        // a no-op.
        Intent intent = createIntent(id);
        if (intent == null) {
            return;
        }
        // toBundle yields an empty Bundle for null parameters, so putExtras always gets a value.
        intent.putExtras(toBundle(parameters));
        startActivity(intent, clearScreenHistory);
    }

    @Override
    public void showScreenForRunnable(Controller.ScreenID id, Map<String, Object> parameters,
                                      int requestCode, Screen parent, Runnable runnable) {
        // The runnable runs on the caller's thread right after the start is requested, not when
        // the screen returns a result.
        showScreenForResult(id, parameters, requestCode, parent);
        if (runnable != null) {
            runnable.run();
        }
    }

    @Override
    public void showScreenForResult(Controller.ScreenID id, Map<String, Object> parameters,
                                    int requestCode, Screen parent) {
        Intent intent = createIntent(id);
        if (intent == null) {
            return;
        }
        intent.putExtras(toBundle(parameters));
        // Starts from the parent's own activity, not the top one, so the result comes back to that
        // activity with this request code.
        Activity activity = parent.getUiScreen();
        runOnMain(() -> activity.startActivityForResult(intent, requestCode));
    }

    /**
     * A Widget has no Activity to receive the result, so the screen is just shown.
     */
    @Override
    public void showScreenForResult(Controller.ScreenID id, Map<String, Object> parameters,
                                    int requestCode, Widget parent) {
        showScreen(id, parameters);
    }

    @Override
    public void showScreen(Controller.ScreenID id, String restoreScreenId, Set<String> sourceUriSet) {
        showScreen(id, restoreScreenId, sourceUriSet, false);
    }

    @Override
    public void showScreen(Controller.ScreenID id, String restoreScreenId, Set<String> sourceUriSet,
                           boolean multiSelection) {
        Bundle params = new Bundle();
        // Keys read by the opened screen; restoreScreenId is put even when null, while a null set
        // leaves sourceUriSet out.
        params.putString("restoreScreenId", restoreScreenId);
        if (sourceUriSet != null) {
            params.putStringArrayList("sourceUriSet", new ArrayList<>(sourceUriSet));
        }
        params.putBoolean("multiSelection", multiSelection);
        // The Bundle overload never clears screen history.
        showScreen(id, params);
    }

    @Override
    public void showScreen(Controller.ScreenID id, Hashtable<String, String> parameters) {
        // A Hashtable holds no null keys or values, so every entry becomes a string extra.
        Bundle params = new Bundle();
        if (parameters != null) {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                params.putString(entry.getKey(), entry.getValue());
            }
        }
        showScreen(id, params);
    }

    @Override
    public void showScreen(Controller.ScreenID id, RefreshablePlugin plugin) {
        // pluginParameters with null parameters yields a map holding just the plugin id.
        showScreen(id, pluginParameters(plugin, null));
    }

    @Override
    public void showScreen(Controller.ScreenID id, RefreshablePlugin plugin, Map<String, Object> parameters) {
        showScreen(id, pluginParameters(plugin, parameters));
    }

    @Override
    public void showScreen(Class<? extends Screen> screenClass, Bundle params) {
        // Keeps the previous screens; the three-argument form decides.
        showScreen(screenClass, params, true);
    }

    /**
     * @param restorePreviousScreen when false the screens shown so far are cleared
     */
    @Override
    public void showScreen(Class<? extends Screen> screenClass, Bundle params, boolean restorePreviousScreen) {
        // The class-based form skips createIntent, so no EXTRA_SCREEN_ID is added.
        Intent intent = new Intent(appContext, screenClass);
        if (params != null) {
            intent.putExtras(params);
        }
        // Inverted: restorePreviousScreen true means clearScreenHistory false, e.g. (cls, params,
        // false) clears the task.
        startActivity(intent, !restorePreviousScreen);
    }

    @Override
    public void showScreen(Controller.ScreenID id, Bundle params) {
        Intent intent = createIntent(id);
        if (intent == null) {
            return;
        }
        if (params != null) {
            intent.putExtras(params);
        }
        // Unlike the Map overloads, this path offers no clear-history choice.
        startActivity(intent, false);
    }

    @Override
    public void hideScreen(Screen screen) {
        Activity activity = screen.getUiScreen();
        // finish must run on the main thread; the activity itself is taken from the screen on the
        // caller's thread.
        runOnMain(activity::finish);
    }

    @Override
    public void showSearchScreen(RefreshablePlugin plugin) {
        showScreen(Controller.ScreenID.SEARCH_SCREEN_GALLERY_ID, plugin);
    }

    @Override
    public void showHomeScreen(MainScreenController.WidgetId targetWidgetId, boolean add) {
        Bundle params = new Bundle();
        // Keys EXTRA_WIDGET_ID and EXTRA_WIDGET_ADD are read by the home screen; putSerializable
        // accepts the widget id because WidgetId is Serializable.
        params.putSerializable("EXTRA_WIDGET_ID", targetWidgetId);
        params.putBoolean("EXTRA_WIDGET_ADD", add);
        showScreen(Controller.ScreenID.HOME_SCREEN_ID, params);
    }

    @Override
    public Class<?> getScreenClass(Controller.ScreenID id) {
        return getActivityClass(id);
    }

    /**
     * This program has no label screen: the request is only logged.
     */
    @Override
    public void showLabel(Label label) {
        showLabel(label, null);
    }

    @Override
    public void showLabel(Label label, String origin) {
        // origin is null when reached through showLabel(label), and the message then shows null
        // there.
        Log.error(TAG_LOG, () -> "No screen to show label " + label.getName() + " from " + origin);
    }

    @Override
    public void nativeOpenUrl(String url) {
        // Opens whatever app handles the URL; without a usable top activity, startActivity adds
        // NEW_TASK so the application context can launch it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), false);
    }

    /**
     * This program has no open item screen: the request is only logged.
     */
    @Override
    public void showOpenItemScreen(RefreshablePlugin refreshablePlugin, QueryResultProvider resultProvider,
                                   int selectedId, Widget source) {
        showOpenItemScreen(refreshablePlugin, resultProvider, selectedId, source, null);
    }

    @Override
    public void showOpenItemScreen(RefreshablePlugin refreshablePlugin, QueryResultProvider resultProvider,
                                   int selectedId, Widget source, PreviewerOption previewerOption) {
        Log.error(TAG_LOG, () -> "No screen to open item " + selectedId);
    }

    private Intent createIntent(Controller.ScreenID id) {
        Class<?> activityClass = getActivityClass(id);
        if (activityClass == null) {
            Log.error(TAG_LOG, () -> "No screen in this program for " + id);
            return null;
        }
        // Every screen opened by ScreenID carries EXTRA_SCREEN_ID; putExtra stores the enum as a
        // Serializable.
        return new Intent(appContext, activityClass).putExtra(EXTRA_SCREEN_ID, id);
    }

    private static Map<String, Object> pluginParameters(RefreshablePlugin plugin, Map<String, Object> parameters) {
        // Built as a new map, so the caller's map is left unchanged.
        Map<String, Object> result = new HashMap<>();
        if (parameters != null) {
            result.putAll(parameters);
        }
        // Put after the copy, so the plugin id replaces any caller entry under the same key.
        result.put(REFRESHABLE_PLUGIN_ID_PARAM, plugin.getId());
        return result;
    }

    /**
     * Starts the activity from the top activity of the app, or from the application as a new task
     * when no activity is there.
     */
    private void startActivity(Intent intent, boolean clearScreenHistory) {
        // CLEAR_TASK only takes effect together with NEW_TASK: the started activity becomes the
        // root of an emptied task, so back does not return to earlier screens.
        if (clearScreenHistory) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        runOnMain(() -> {
            // The top activity is picked on the main thread when the runnable runs, so a screen
            // resumed between the call and the post is the one used.
            Activity top = getTopActivity();
            if (top != null && !top.isFinishing()) {
                top.startActivity(intent);
            } else {
                // Starting from a non-activity context needs NEW_TASK; this branch also covers a
                // top activity that is already finishing.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
            }
        });
    }

    private Bundle toBundle(Map<String, Object> parameters) {
        Bundle bundle = new Bundle();
        if (parameters == null) {
            return bundle;
        }
        for (Map.Entry<String, Object> entry : parameters.entrySet()) {
            putExtra(bundle, entry.getKey(), entry.getValue());
        }
        return bundle;
    }

    /**
     * The order of the checks matters: String comes before CharSequence, Bundle before Parcelable
     * since a Bundle is Parcelable, and Serializable last because strings, boxed numbers and
     * arrays are Serializable too and would otherwise lose their typed getters.
     */
    private static void putExtra(Bundle bundle, String key, Object value) {
        // Null values are skipped, so the key is absent from the Bundle rather than mapped to
        // null.
        if (value == null) {
            return;
        } else if (value instanceof String) {
            bundle.putString(key, (String) value);
        } else if (value instanceof Integer) {
            bundle.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            bundle.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) value);
        } else if (value instanceof Double) {
            bundle.putDouble(key, (Double) value);
        } else if (value instanceof Float) {
            bundle.putFloat(key, (Float) value);
        } else if (value instanceof Short) {
            bundle.putShort(key, (Short) value);
        } else if (value instanceof Byte) {
            bundle.putByte(key, (Byte) value);
        } else if (value instanceof Character) {
            bundle.putChar(key, (Character) value);
        } else if (value instanceof CharSequence) {
            bundle.putCharSequence(key, (CharSequence) value);
        } else if (value instanceof Bundle) {
            bundle.putBundle(key, (Bundle) value);
        } else if (value instanceof Parcelable) {
            bundle.putParcelable(key, (Parcelable) value);
        } else if (value instanceof String[]) {
            bundle.putStringArray(key, (String[]) value);
        } else if (value instanceof int[]) {
            bundle.putIntArray(key, (int[]) value);
        } else if (value instanceof long[]) {
            bundle.putLongArray(key, (long[]) value);
        } else if (value instanceof boolean[]) {
            bundle.putBooleanArray(key, (boolean[]) value);
        } else if (value instanceof Serializable) {
            bundle.putSerializable(key, (Serializable) value);
        } else {
            // Values that match no case are dropped with a log entry; the screen then finds no
            // extra under that key.
            Log.error(TAG_LOG, () -> "Parameter " + key + " of type " + value.getClass().getName()
                    + " cannot be passed to a screen");
        }
    }

    // ------------------------------------------------------------------ notifications

    /**
     * NotificationController keeps whether notifications are enabled and drops those it must not
     * show; what it passes to showNotification is always posted (e.g. the changed-credentials
     * warning it shows after logout has disabled notifications).
     */
    @Override
    public void enableNotifications() {
    }

    @Override
    public void disableNotifications() {
    }

    /**
     * Clicking the notification opens the notification's activity class or else the last of its
     * tabs this program has a screen for (the splash screen when none), with the notification's
     * extras. With events, click and dismiss are reported through NotificationAnalytics and the
     * show event is sent once the notification is posted.
     */
    @Override
    public void showNotification(NotificationData notificationData, NotificationAnalytics.Events eventName) {
        // Must precede posting: on Android 8 and later a notification on a missing channel is not
        // shown.
        createNotificationChannel();

        // The target comes from getNotificationActivityClass; NEW_TASK is needed because the
        // PendingIntent starts it from outside any activity.
        Intent target = new Intent(appContext, getNotificationActivityClass(notificationData));
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Extras go through putExtra, so the same type rules and null skipping apply as for screen
        // parameters.
        Map<String, Serializable> extras = notificationData.getExtras();
        if (extras != null) {
            Bundle bundle = new Bundle();
            for (Map.Entry<String, Serializable> entry : extras.entrySet()) {
                putExtra(bundle, entry.getKey(), entry.getValue());
            }
            target.putExtras(bundle);
        }
        // The notification id is the request code: PendingIntents that differ only in extras are
        // otherwise the same one, and FLAG_UPDATE_CURRENT would overwrite the extras behind
        // another notification's click.
        PendingIntent contentIntent = PendingIntent.getActivity(appContext, notificationData.getId(), target,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Persistent notifications are ongoing and stay after a click; all others are cancelled
        // when clicked.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(getSmallIcon())
                .setTicker(notificationData.getTicker())
                .setContentTitle(notificationData.getTitle())
                .setContentText(notificationData.getMessage())
                .setOngoing(notificationData.isPersistent())
                .setAutoCancel(!notificationData.isPersistent());
        Bitmap preview = notificationData.getBitmapPreview();
        // With a preview, the same bitmap is both the large icon and the expanded picture.
        if (preview != null) {
            builder.setLargeIcon(preview)
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(preview));
        }
        if (notificationData.isMakeSound()) {
            // Sets the sound as the only default; other defaults stay off.
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }
        // The click intent is wrapped before setContentIntent below, so clicks reach
        // NotificationAnalytics first; the dismiss intent is given no follow-up intent.
        if (eventName != null) {
            contentIntent = NotificationAnalytics.createClickIntent(eventName, contentIntent, appContext);
            builder.setDeleteIntent(NotificationAnalytics.createDismissIntent(eventName, null, appContext));
        }
        builder.setContentIntent(contentIntent);

        Notification notification = builder.build();
        // Posting under an id that is already shown replaces that notification.
        NotificationManagerCompat.from(appContext).notify(notificationData.getId(), notification);
        if (eventName != null) {
            // Sent only after notify, together with the built notification.
            NotificationAnalytics.sendShowEventIfNotificationIsEnabled(eventName, notification, appContext);
        }
    }

    private Class<?> getNotificationActivityClass(NotificationData notificationData) {
        Class<?> activityClass = notificationData.getActivityClass();
        if (activityClass != null) {
            return activityClass;
        }
        // Walks the tabs from last to first, e.g. tabs [HOME_SCREEN_ID, T] where T maps to no
        // Activity give AndroidHomeScreen.
        Vector<Controller.ScreenID> tabs = notificationData.getInitTabs();
        if (tabs != null) {
            for (int i = tabs.size() - 1; i >= 0; i--) {
                Class<?> tabClass = getActivityClass(tabs.get(i));
                if (tabClass != null) {
                    return tabClass;
                }
            }
        }
        // The splash screen when there are no tabs or none of them has an Activity here.
        return AndroidSplashScreen.class;
    }

    private int getSmallIcon() {
        // 0 means the application declares no icon; the system sync icon is used then.
        int icon = appContext.getApplicationInfo().icon;
        return icon != 0 ? icon : android.R.drawable.stat_notify_sync;
    }

    private void createNotificationChannel() {
        // Notification channels exist from API 26; earlier versions skip this and use the
        // builder's own settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager =
                    (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Created once; later calls find it and leave it as it is, so its importance stays as
            // first set.
            if (manager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
                // Named after the app's label, which users see in the notification settings.
                CharSequence name = appContext.getApplicationInfo().loadLabel(appContext.getPackageManager());
                manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID, name,
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
    }

    @Override
    public void hideNotification(int notificationId) {
        // Cancels by id only; an id that is not shown is ignored.
        NotificationManagerCompat.from(appContext).cancel(notificationId);
    }

    @Override
    public boolean isNotificationActive(int notificationId) {
        NotificationManager manager =
                (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Matches on id alone among this app's active notifications, so one that was cancelled or
        // swiped away reports false.
        for (StatusBarNotification notification : manager.getActiveNotifications()) {
            if (notification.getId() == notificationId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void hideAllNotifications() {
        // Cancels every notification this app has posted, persistent ones included.
        NotificationManagerCompat.from(appContext).cancelAll();
    }

    // ------------------------------------------------------------------ messages

    @Override
    public void showMessage(String message) {
        // Uses the application context, so the toast needs no open screen.
        runOnMain(() -> Toast.makeText(appContext, message, Toast.LENGTH_LONG).show());
    }

    @Override
    public void showMessage(Screen screen, String message) {
        Activity activity = screen.getUiScreen();
        runOnMain(() -> Toast.makeText(activity, message, Toast.LENGTH_LONG).show());
    }

    @Override
    public boolean isConnectionAvailableOrDisplayMessage() {
        // Text from the localization key no_connection_toast, shown over the top activity or,
        // without one, from the application.
        return isConnectionAvailableOrDisplayMessage(getLocalization().getLanguage("no_connection_toast"));
    }

    @Override
    public boolean isConnectionAvailableOrDisplayMessage(Screen screen, String message) {
        return isConnectionAvailableOrDisplayMessage(screen.getUiScreen(), message);
    }

    @Override
    public boolean isConnectionAvailableOrDisplayMessage(Activity activity, String message) {
        // A network status object is created on each call and only its current answer is used.
        if (PlatformFactory.createNetworkStatus().isConnected()) {
            return true;
        }
        // Falls back to the application context when no activity is given.
        Context context = activity != null ? activity : appContext;
        runOnMain(() -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
        // False tells the caller to stop; the toast is already queued.
        return false;
    }

    @Override
    public boolean isConnectionAvailableOrDisplayMessage(String message) {
        return isConnectionAvailableOrDisplayMessage(getTopActivity(), message);
    }

    @Override
    public void postOnMainLooper(Runnable runnable) {
        // Dropped, not queued, while no activity is started; even on the main thread it is posted,
        // so it runs after the current work.
        if (!isAppInBackground()) {
            mainHandler.post(runnable);
        }
    }

    // ------------------------------------------------------------------ dialogs

    @Override
    public int askOkCancelQuestion(Screen screen, String message, Runnable yesAction, Runnable noAction,
                                   long requestCode) {
        // OK and Cancel labels come from the localization keys dialog_ok and cancel_button; the
        // question has no title.
        Localization localization = getLocalization();
        return showQuestion(screen.getUiScreen(), null, message,
                localization.getLanguage("dialog_ok"), yesAction,
                localization.getLanguage("cancel_button"), noAction);
    }

    @Override
    public int askYesNoQuestion(Screen screen, String message, Runnable yesAction, Runnable noAction,
                                long requestCode) {
        // The first button defaults to the dialog_ok label.
        return askYesNoQuestion(screen, message, yesAction, noAction,
                getLocalization().getLanguage("dialog_ok"), requestCode);
    }

    @Override
    public int askYesNoQuestion(Screen screen, String message, Runnable yesAction, Runnable noAction,
                                String titleActionOne, long requestCode) {
        // The second button is always cancel_button; titleActionOne names only the first.
        return showQuestion(screen.getUiScreen(), null, message, titleActionOne, yesAction,
                getLocalization().getLanguage("cancel_button"), noAction);
    }

    @Override
    public int askYesNoQuestion(Activity activity, String title, String message, Runnable yesAction,
                                String titleActionTwo, Runnable noAction, long requestCode) {
        // Here the first button is fixed to dialog_ok and the caller names the second.
        return showQuestion(activity, title, message, getLocalization().getLanguage("dialog_ok"), yesAction,
                titleActionTwo, noAction);
    }

    @Override
    public int askEmptyTrashQuestion(Screen screen, String message, Runnable yesAction, Runnable noAction,
                                     long requestCode) {
        // Shows the same OK/Cancel question as askOkCancelQuestion.
        return askOkCancelQuestion(screen, message, yesAction, noAction, requestCode);
    }

    /**
     * Shows the options by their text; choosing one only closes the dialog.
     */
    @Deprecated
    @Override
    public int promptSelection(Screen screen, String title, DialogOption[] items, int checkedItem) {
        // Labels come from String.valueOf, so each option shows its toString text and a null item
        // shows as null.
        String[] labels = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            labels[i] = String.valueOf(items[i]);
        }
        // A checkedItem of -1 shows no item checked.
        return showDialog(screen.getUiScreen(), activity -> new AlertDialog.Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(labels, checkedItem, (dialog, which) -> dialog.dismiss())
                .create());
    }

    /**
     * The payload given to the listener is checkedItems, kept up to date with the selection.
     */
    @Override
    public int promptMultiChoiceSelection(Screen screen, String title, String positiveButtonText,
                                          String negativeButtonText, String[] items, boolean[] checkedItems,
                                          MultipleSelectionClickListener listener) {
        // The listener is called on the main thread, as all AlertDialog callbacks are.
        return showDialog(screen.getUiScreen(), activity -> new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMultiChoiceItems(items, checkedItems,
                        (dialog, which, isChecked) -> listener.onSelectionClick(checkedItems, which, isChecked))
                .setPositiveButton(positiveButtonText, (dialog, which) -> listener.onPositiveButtonClick(checkedItems))
                .setNegativeButton(negativeButtonText, (dialog, which) -> listener.onNegativeButtonClick(checkedItems))
                .create());
    }

    @Override
    public int askGeneralTwoAnswersQuestion(Screen screen, String message, Runnable firstAction,
                                            String firstActionLabel, Runnable secondAction,
                                            String secondActionLabel, long requestCode) {
        // Either action may be null; run skips it and the button still closes the dialog.
        return showQuestion(screen.getUiScreen(), null, message, firstActionLabel, firstAction,
                secondActionLabel, secondAction);
    }

    /**
     * The close label is a third button that only closes the dialog.
     */
    @Override
    public int askGeneralTwoAnswersQuestion(Screen screen, String message, Runnable firstAction,
                                            String firstActionLabel, Runnable secondAction,
                                            String secondActionLabel, String closeLabel, long requestCode) {
        // A null third action makes the neutral button a plain close.
        return askGeneralTwoAnswersQuestion(screen, message, firstAction, firstActionLabel, secondAction,
                secondActionLabel, null, closeLabel, requestCode);
    }

    @Override
    public int askGeneralTwoAnswersQuestion(Screen screen, String message, Runnable firstAction,
                                            String firstActionLabel, Runnable secondAction,
                                            String secondActionLabel, Runnable thirdAction,
                                            String thirdActionLabel, long requestCode) {
        // Positive, negative and neutral buttons run the first, second and third action; a null
        // label leaves that button out.
        return showDialog(screen.getUiScreen(), activity -> new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(firstActionLabel, (dialog, which) -> run(firstAction))
                .setNegativeButton(secondActionLabel, (dialog, which) -> run(secondAction))
                .setNeutralButton(thirdActionLabel, (dialog, which) -> run(thirdAction))
                .create());
    }

    /**
     * The three actions are listed under the message (shown as title); the fourth label is the
     * button that only closes the dialog.
     */
    @Override
    public int askGeneralTwoAnswersQuestion(Screen screen, String message, Runnable firstAction,
                                            String firstActionLabel, Runnable secondAction,
                                            String secondActionLabel, Runnable thirdAction,
                                            String thirdActionLabel, String forthActionLabel,
                                            long requestCode) {
        // The two arrays share their order, so which indexes both: tapping the second item runs
        // secondAction.
        String[] labels = {firstActionLabel, secondActionLabel, thirdActionLabel};
        Runnable[] actions = {firstAction, secondAction, thirdAction};
        return showDialog(screen.getUiScreen(), activity -> new AlertDialog.Builder(activity)
                .setTitle(message)
                .setItems(labels, (dialog, which) -> run(actions[which]))
                .setNegativeButton(forthActionLabel, null)
                .create());
    }

    @Override
    public int showProgressDialog(Screen screen, String message, Runnable cancelAction) {
        // The Screen forms unwrap to the activity; a null cancelAction makes the dialog
        // non-cancellable.
        return showProgressDialog(screen.getUiScreen(), message, cancelAction);
    }

    @Override
    public int showProgressDialog(Activity activity, String message) {
        return showProgressDialog(activity, message, null);
    }

    @Override
    public int showProgressDialog(Screen screen, String message) {
        return showProgressDialog(screen.getUiScreen(), message, null);
    }

    /**
     * @param cancelAction when not null the dialog can be cancelled, which runs it
     */
    @SuppressWarnings("deprecation")
    private int showProgressDialog(Activity activity, String message, Runnable cancelAction) {
        return showDialog(activity, context -> {
            // ProgressDialog is deprecated on Android, hence the suppression; indeterminate means
            // a spinner with no percentage.
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage(message);
            dialog.setIndeterminate(true);
            // Without a cancel action, back and outside touches do not close it; only a dismissal
            // by its id does.
            dialog.setCancelable(cancelAction != null);
            if (cancelAction != null) {
                // Runs on cancel only, not when the dialog is dismissed by id.
                dialog.setOnCancelListener(d -> cancelAction.run());
            }
            return dialog;
        });
    }

    @Override
    public void dismissProgressDialog(Screen screen, int id) {
        // Dismisses by id in the shared map; which screen is passed makes no difference.
        dismissDialog(id);
    }

    @Override
    public void dismissProgressDialog(Activity activity, int id) {
        dismissDialog(id);
    }

    @Override
    public void dismissSelectionDialog(Screen screen, int id) {
        dismissDialog(id);
    }

    private int showQuestion(Activity activity, String title, String message,
                             String yesLabel, Runnable yesAction, String noLabel, Runnable noAction) {
        // A null title leaves the dialog untitled; tapping either button runs its action and
        // closes the dialog.
        return showDialog(activity, context -> new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(yesLabel, (dialog, which) -> run(yesAction))
                .setNegativeButton(noLabel, (dialog, which) -> run(noAction))
                .create());
    }

    /**
     * Builds the dialog once the activity is at hand on the main thread.
     */
    private interface DialogFactory {
        Dialog create(Activity activity);
    }

    /**
     * @return the id of the dialog, valid for dismissDialog
     */
    private int showDialog(Activity activity, DialogFactory factory) {
        // The id is taken and returned at once, before the dialog exists, so callers off the main
        // thread get it without waiting.
        int id = dialogIds.incrementAndGet();
        runOnMain(() -> {
            // A missing or finishing activity gets no dialog; its id was still returned, and later
            // dismissals of it do nothing.
            if (activity == null || activity.isFinishing()) {
                Log.error(TAG_LOG, "No activity to show dialog " + id);
                return;
            }
            Dialog dialog = factory.create(activity);
            // The dismiss listener keeps the map to dialogs on screen, whatever closed them.
            dialog.setOnDismissListener(d -> dialogs.remove(id));
            // Stored before show, all on the main thread; a dismiss posted later from the same
            // thread therefore finds it.
            dialogs.put(id, dialog);
            dialog.show();
        });
        return id;
    }

    private void dismissDialog(int id) {
        runOnMain(() -> {
            // Removed first, so a second dismiss of the same id does nothing and the dismiss
            // listener's remove finds nothing.
            Dialog dialog = dialogs.remove(id);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        });
    }

    private static void run(Runnable action) {
        // Null actions are accepted wherever a button or item should only close the dialog.
        if (action != null) {
            action.run();
        }
    }

    // ------------------------------------------------------------------ app state

    @Override
    public boolean isAppInBackground() {
        // True while no activity is started, e.g. after the last one stops, or when no tracker was
        // registered.
        return startedActivities == 0;
    }

    @Override
    public boolean isInForeground() {
        // Can be briefly false while the app is visible: switching from A to B runs A.onPause
        // before B.onResume, so the count goes 1, 0, 1 while the started count stays above 0.
        return resumedActivities > 0;
    }

    // ------------------------------------------------------------------ croutons and snackbars

    /**
     * Shows the crouton as a banner on top of the activity's content, for a few seconds or until
     * it is tapped.
     */
    @Override
    public void showCrouton(CroutonContent content, Activity activity) {
        runOnMain(() -> {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Built fresh on each call, so several croutons can be shown at once, overlapping at
            // the top.
            TextView banner = new TextView(activity);
            banner.setTag(CROUTON_TAG);
            banner.setText(content.getMessage());
            banner.setTextColor(Color.WHITE);
            banner.setGravity(Gravity.CENTER);
            int padding = dp(activity, 12);
            banner.setPadding(padding, padding, padding, padding);
            // Red for error notifications, blue for every other category.
            banner.setBackgroundColor(content.getCategory() == CroutonContent.CroutonCategory.ERROR_NOTIFICATION
                    ? 0xFFD32F2F : 0xFF1976D2);
            // Tapping removes it; the timer below then finds no parent and does nothing.
            banner.setOnClickListener(this::removeFromParent);
            addToContent(activity, banner, Gravity.TOP);
            // Removal after 6 seconds is a no-op if the banner was already tapped away or
            // cancelled.
            mainHandler.postDelayed(() -> removeFromParent(banner), CROUTON_DURATION_MILLIS);
        });
    }

    @Override
    public void cancelAllCroutons(Activity activity) {
        runOnMain(() -> {
            // A null activity means every tracked activity; the targets are collected before
            // anything is removed.
            List<Activity> targets = new ArrayList<>();
            if (activity != null) {
                targets.add(activity);
            } else {
                targets.addAll(activities);
            }
            for (Activity target : targets) {
                removeTagged(target, CROUTON_TAG);
            }
        });
    }

    @Override
    public void showSnackBar(Screen screen, String message, String actionLabel, Runnable action,
                             Runnable dismissAction) {
        showSnackBar(screen.getUiScreen(), message, actionLabel, action, dismissAction);
    }

    /**
     * Shows the message as a bar at the bottom of the activity for SNACKBAR_DEFAULT_DURATION
     * milliseconds; the dismiss action runs when it goes away without its action being chosen.
     */
    @Override
    public void showSnackBar(Activity activity, String message, String actionLabel, Runnable action,
                             Runnable dismissAction) {
        runOnMain(() -> {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // One snackbar per activity: a bar still showing is removed first, and its dismiss
            // action is then skipped since its parent is gone.
            removeTagged(activity, SNACKBAR_TAG);
            LinearLayout bar = new LinearLayout(activity);
            bar.setTag(SNACKBAR_TAG);
            bar.setOrientation(LinearLayout.HORIZONTAL);
            bar.setGravity(Gravity.CENTER_VERTICAL);
            bar.setBackgroundColor(0xFF323232);
            int padding = dp(activity, 12);
            bar.setPadding(padding, padding, padding, padding);

            TextView text = new TextView(activity);
            text.setText(message);
            text.setTextColor(Color.WHITE);
            // Zero width with weight 1 lets the text take the room the button leaves.
            bar.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            // A one-element array, since the lambdas need a mutable flag; it stops the timer from
            // running the dismiss action once the action was chosen.
            boolean[] actionChosen = {false};
            // A null label gives a bar with no button, which only times out.
            if (actionLabel != null) {
                Button button = new Button(activity);
                button.setText(actionLabel);
                button.setOnClickListener(v -> {
                    actionChosen[0] = true;
                    // Removed before the action runs, so the action may show another snackbar.
                    removeFromParent(bar);
                    run(action);
                });
                bar.addView(button);
            }
            addToContent(activity, bar, Gravity.BOTTOM);
            mainHandler.postDelayed(() -> {
                // Skipped if the action was chosen or a newer snackbar removed this bar.
                if (!actionChosen[0] && bar.getParent() != null) {
                    removeFromParent(bar);
                    run(dismissAction);
                }
            }, SNACKBAR_DEFAULT_DURATION);
        });
    }

    private static void addToContent(Activity activity, View view, int gravity) {
        // The content frame holds the activity's layout; a view added last draws above it, placed
        // by the given gravity.
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
    }

    private static void removeTagged(Activity activity, String tag) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Returns quietly if the activity has no content view.
        if (content == null) {
            return;
        }
        View view;
        // findViewWithTag returns one match at a time, so the loop repeats until every tagged view
        // is gone, e.g. two stacked croutons.
        while ((view = content.findViewWithTag(tag)) != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private void removeFromParent(View view) {
        // A view without a parent is left alone, which makes repeated removal harmless.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private static int dp(Context context, int value) {
        // Converts dp to pixels, rounded: 12 dp is 24 px at density 2.0 and 18 px at 1.5.
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    // ------------------------------------------------------------------ helpers

    private Localization getLocalization() {
        // Read from the controller on each call, so a language change shows in the next dialog.
        return Controller.getInstance().getLocalization();
    }

    private Activity getTopActivity() {
        // Locked because lifecycle callbacks write the list while other threads read it; the last
        // entry is the most recently resumed activity, or one created after that.
        synchronized (activities) {
            return activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
    }

    private void runOnMain(Runnable runnable) {
        // Runs inline on the main thread so the work keeps the caller's order; from other threads
        // it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Keeps the activities of the app and how many are started and resumed.
     */
    private class LifecycleTracker implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            synchronized (activities) {
                // Appended on creation; onActivityResumed moves it to the end again.
                activities.add(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Only these callbacks change the count; isAppInBackground reads it.
            startedActivities++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            resumedActivities++;
            // The resumed activity is the top one
            synchronized (activities) {
                // Remove then add moves an activity already listed to the end without a duplicate.
                activities.remove(activity);
                activities.add(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Balances the increment in onActivityResumed; isInForeground reads this count.
            resumedActivities--;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities--;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            synchronized (activities) {
                // Removed so that no screen or dialog is started from a destroyed activity and the
                // list does not hold it.
                activities.remove(activity);
            }
        }
    }
}
