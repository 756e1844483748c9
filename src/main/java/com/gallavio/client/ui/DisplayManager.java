package com.gallavio.client.ui;

import android.app.Activity;
import android.os.Bundle;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.DialogOption;
import com.gallavio.client.controller.MainScreenController;
import com.gallavio.client.controller.NotificationAnalytics;
import com.gallavio.client.controller.NotificationData;
import com.gallavio.client.controller.PreviewerOption;
import com.gallavio.client.controller.QueryResultProvider;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.Label;

import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * Screen navigation, dialogs, notifications, croutons and snackbars behind one interface. Android
 * Activity and Bundle appear directly in several signatures, so implementations are Android-bound.
 */
public interface DisplayManager {

    /**
     * showSnackBar takes no duration argument, so this shared constant of 10000 is the only
     * duration the interface exposes.
     */
    public static final int SNACKBAR_DEFAULT_DURATION = 10000;
    /**
     * Keys for label extras. The values equal their constant names, so a reader can look them up
     * by either.
     */
    public static final String EXTRA_LABEL_ID = "EXTRA_LABEL_ID";
    public static final String EXTRA_LABEL_ORIGIN = "EXTRA_LABEL_ORIGIN";
    public static final String EXTRA_LABEL_NOTIFICATION_TYPE = "EXTRA_LABEL_NOTIFICATION_TYPE";
    public static final String EXTRA_LABEL_NAME = "EXTRA_LABEL_NAME";
    /**
     * Per the showScreen(id, plugin, parameters) doc, this key and REFRESHABLE_PLUGIN_ID_PARAM are
     * sent in the bundle extras.
     */
    public static final String SERVICE_NAME_PARAM = "SERVICE_NAME_PARAM";
    public static final String REFRESHABLE_PLUGIN_ID_PARAM = "REFRESHABLE_PLUGIN_ID_PARAM";
    public static final String PARENT_VIEW_PARAM = "PARENT_VIEW_PARAM";
    /**
     * Unlike the other keys, the value is "id" rather than the constant's own name. Lookups by
     * literal string must use "id".
     */
    public static final String ITEM_ID_PARAM = "id";
    public static final String OPEN_ITEM_QUERY_RESULT_PROVIDER_PARAM = "OPEN_ITEM_QUERY_RESULT_PROVIDER_PARAM";

    public void showScreen(Controller.ScreenID id);
    /**
     * With clearScreenHistory false, this matches the single-argument call only if the
     * implementation treats it so. The interface does not define a default.
     */
    public void showScreen(Controller.ScreenID id, boolean clearScreenHistory);
    public void showScreenFromParent(Controller.ScreenID id, Screen parentScreen);
    /**
     * The parameters map is typed Object-valued. Whatever reaches a Bundle must be a type the
     * implementation can put there.
     */
    public void showScreenFromParent(Controller.ScreenID id, Screen parentScreen, Map<String, Object> parameters);
    /**
     * Shows a new screen sending to the screen that will be shown the RefreshablePlugin associated to the screen.
     * @param id ScreenID of the screen to show.
     * @param plugin RefreshablePlugin to send in the bundle extra parameters to the screen that will be shown.
     */
    public void showScreenFromParent(Controller.ScreenID id, RefreshablePlugin plugin, Screen parent);
    public void showScreen(Controller.ScreenID id, Map<String, Object> parameters);
    public void showScreen(Controller.ScreenID id, Map<String, Object> parameters, boolean clearScreenHistory);
    /**
     * Same arguments as showScreenForResult with a Screen parent, plus a Runnable.
     */
    public void showScreenForRunnable(Controller.ScreenID id, Map<String, Object> parameters,
                                      int requestCode, Screen parent, Runnable runnable);
    public void showScreenForResult(Controller.ScreenID id, Map<String, Object> parameters,
                                    int requestCode, Screen parent);
    /**
     * Overload for callers that hold a Widget rather than a Screen. The other arguments are the
     * same.
     */
    public void showScreenForResult(Controller.ScreenID id, Map<String, Object> parameters,
                                    int requestCode, Widget parent);
    public void showScreen(Controller.ScreenID id, String restoreScreenId, Set<String> sourceUriSet);
    /**
     * The overload without multiSelection leaves its value to the implementation.
     */
    public void showScreen(Controller.ScreenID id, String restoreScreenId, Set<String> sourceUriSet, boolean multiSelection);
    /**
     * A Hashtable rejects null keys and values with NullPointerException, so callers cannot carry
     * an absent entry as null here.
     */
    public void showScreen(Controller.ScreenID id, Hashtable <String,String> parameters);

    /**
     * Shows a new screen sending to the screen that will be shown the RefreshablePlugin associated to the screen.
     * @param id ScreenID of the screen to show.
     * @param plugin RefreshablePlugin to send in the bundle extra parameters to the screen that will be shown.
     */
    public void showScreen(Controller.ScreenID id, RefreshablePlugin plugin);
    
    /**
     * Shows a new screen sending in the bundle extra parameters the parameters which key correspond to SERVICE_NAME_PARAM and REFRESHABLE_PLUGIN_ID_PARAM.
     * @param plugin RefreshablePlugin to send in the bundle extra parameters to the screen that will be shown.
     */
    public void showScreen(Controller.ScreenID id, RefreshablePlugin plugin, Map<String, Object> parameters);
    /**
     * Takes the screen class directly instead of a ScreenID. getScreenClass maps an ID to a class
     * for callers that need the reverse.
     */
    public void showScreen(Class<? extends Screen> screenClass, Bundle params);
    /**
     * Variant of showScreen(Class, Bundle) with a restorePreviousScreen flag. The two-argument
     * form leaves its meaning to the implementation.
     */
    public void showScreen(Class<? extends Screen> screenClass, Bundle params, boolean restorePreviousScreen);
    public void showScreen(Controller.ScreenID id, Bundle params);
    public void hideScreen(Screen screen);
    public void showSearchScreen(RefreshablePlugin plugin);
    public void showHomeScreen(MainScreenController.WidgetId targetWidgetId, boolean add);
    
    public Class<?> getScreenClass(Controller.ScreenID id);
    
    /**
     * Paired with disableNotifications; the interface exposes no query for the current state.
     */
    public void enableNotifications();
    public void disableNotifications();

    public void showLabel(Label label);
    /**
     * Variant of showLabel(Label) that also passes an origin string.
     */
    public void showLabel(Label label, String origin);
    
    public void nativeOpenUrl(String url);

    /**
     * Shows an "open item" screen, which is a screen meant to display
     * images with options to do actions on it (e.g. print).
     * @param refreshablePlugin the refreshable plugin associated with the currently selected item.
     *                The plugin will provide item specific actions
     * @param resultProvider The result provider to be used to retrieve items one by one for preloading and swiping
     * @param selectedId The id of the selected item
     * @param source the source which called this screen
     */
    void showOpenItemScreen(RefreshablePlugin refreshablePlugin, QueryResultProvider resultProvider, int selectedId, Widget source);

    /**
     * Shows an "open item" screen, which is a screen meant to display
     * images with options to do actions on it (e.g. print).
     * @param refreshablePlugin the refreshable plugin associated with the currently selected item.
     *                The plugin will provide item specific actions
     * @param resultProvider The result provider to be used to retrieve items one by one for preloading and swiping
     * @param selectedId The id of the selected item
     * @param source the source which called this screen
     * @param previewerOption the previewer screen option used to initialize the media previewer.
     */
    void showOpenItemScreen(RefreshablePlugin refreshablePlugin, QueryResultProvider resultProvider, int selectedId, Widget source, PreviewerOption previewerOption);

    public void showMessage(String message);
    /**
     * Overload bound to a given Screen; showMessage(String) picks no screen explicitly.
     */
    public void showMessage(Screen screen, String message);

    /**
     * Show a live notification
     * @param notificationData all the data to show the notification
     * @param eventName analytics notification event name
     */
    void showNotification(NotificationData notificationData, NotificationAnalytics.Events eventName);

    /**
     * Cancel the notification
     *
     * @param notificationId the id given to the notification to show
     */
    void hideNotification(int notificationId);

    /**
     * Checks if a notification is active.
     * @param notificationId notification to check for
     */
    boolean isNotificationActive(int notificationId);

    /**
     * Returns true if connection is available.
     * If not, it shows an alert to the user.
     */
    boolean isConnectionAvailableOrDisplayMessage();

    /**
     * Returns true if connection is available.
     * If not, it shows an alert to the user.
     */
    boolean isConnectionAvailableOrDisplayMessage(Screen screen, String message);

    /**
     * Returns true if connection is available.
     * If not, it shows an alert to the user.
     */
    boolean isConnectionAvailableOrDisplayMessage(Activity activity, String message);
    
    /**
     * Returns true if connection is available.
     * If not, it shows an alert to the user.
     * The Activity context used is the main activity
     */
    boolean isConnectionAvailableOrDisplayMessage(String message);

    /**
     * If the app is in foreground, it posts the runnable on the MainLooper
     * using UI.runOnUIThread.<br/>
     * If the app is in background, the posted runnable is not executed.
     */
    void postOnMainLooper(Runnable runnable);

    /**
     * Listener passed to promptMultiChoiceSelection. The payload object comes back unchanged in
     * type to all three callbacks.
     */
    public static interface MultipleSelectionClickListener {
        void onPositiveButtonClick(Object payload);
        void onNegativeButtonClick(Object payload);
        void onSelectionClick(Object payload, int which, boolean isSelected);
    }

    /**
     * Shows a question (AlertDialog) to the user.
     * @param message the question to show
     * @param yesAction if null, no action will be performed
     * @param noAction if null, no action will be performed
     */
    int askOkCancelQuestion(Screen screen, String message, Runnable yesAction, Runnable noAction, long requestCode);
    
    /**
     * Shows a question (AlertDialog) to the user.
     * @param message the question to show
     * @param yesAction if null, no action will be performed
     * @param noAction if null, no action will be performed
     */
    int askYesNoQuestion(Screen screen, String message, Runnable yesAction, Runnable noAction, long requestCode);

    /**
     * Adds titleActionOne to the Screen-based yes/no overload; the other arguments are the same.
     */
    int askYesNoQuestion(Screen screen, String message, Runnable yesAction, Runnable noAction, String titleActionOne, long requestCode);

    /**
     * Shows a question (AlertDialog) to the user.
     * @param activity cannot be null
     * @param title the optional title if not null will be used
     * @param message the question to show
     * @param yesAction if null, no action will be performed
     * @param noAction if null, no action will be performed
     */
    int askYesNoQuestion(Activity activity, 
            String title, 
            String message, 
            Runnable yesAction, 
            String titleActionTwo,
            Runnable noAction, 
            long requestCode);

    int askEmptyTrashQuestion(Screen screen, String message, Runnable yesAction, Runnable noAction, long requestCode);

    /**
     * Marked deprecated, so new callers get a compiler warning. promptMultiChoiceSelection is the
     * other selection prompt here.
     */
    @Deprecated
    int promptSelection(Screen screen, String title, DialogOption[] items, int checkedItem);

    int promptMultiChoiceSelection(Screen screen, String title,
                                    String positiveButtonText,
                                    String negativeButtonText,
                                    String[] items, boolean [] checkedItems,
                                    MultipleSelectionClickListener listener);

    /**
     * Two actions with their labels. The later overloads add a close label, a third action, or a
     * fourth label.
     */
    public int askGeneralTwoAnswersQuestion(Screen screen,
                                            String message,
                                            Runnable firstAction,
                                            String firstActionLabel,
                                            Runnable secondAction,
                                            String secondActionLabel,
                                            long requestCode);

    public int askGeneralTwoAnswersQuestion(Screen screen,
                                            String message,
                                            Runnable firstAction,
                                            String firstActionLabel,
                                            Runnable secondAction,
                                            String secondActionLabel,
                                            String closeLabel,
                                            long requestCode);

    /**
     * Despite the method name, this overload takes a third action and label.
     */
    public int askGeneralTwoAnswersQuestion(Screen screen,
                                            String message,
                                            Runnable firstAction,
                                            String firstActionLabel,
                                            Runnable secondAction,
                                            String secondActionLabel,
                                            Runnable thirdAction,
                                            String thirdActionLabel,
                                            long requestCode);

    /**
     * Adds forthActionLabel without a matching Runnable, unlike the other labels.
     */
    public int askGeneralTwoAnswersQuestion(Screen screen,
                                            String message,
                                            Runnable firstAction,
                                            String firstActionLabel,
                                            Runnable secondAction,
                                            String secondActionLabel,
                                            Runnable thirdAction,
                                            String thirdActionLabel,
                                            String forthActionLabel,
                                            long requestCode);

    /**
     * Show a progress dialog to the user.
     *
     * @param message the question to show
     * @param cancelAction if null, no action will be performed
     */
    public int showProgressDialog(Screen screen, String message, Runnable cancelAction);

    /**
     * Activity-based overload for callers without a Screen. It takes no cancel action.
     */
    public int showProgressDialog(Activity activity, String message);

    public int showProgressDialog(Screen screen, String message);

    /**
     * Each dialog method returns an int, and the dismiss methods take an int id. Use the Screen or
     * Activity overload that matches the caller.
     */
    public void dismissProgressDialog(Screen screen, int id);

    public void dismissProgressDialog(Activity activity, int id);

    /**
     * Separate from dismissProgressDialog; it also takes the Screen and an int id.
     */
    public void dismissSelectionDialog(Screen screen, int id);
    
    /**
     * @return TRUE if the app is in background, FALSE otherwise
     */
    boolean isAppInBackground();

    /**
     * The app is considered in foreground after the first screen has been displayed. When the config screen appears the app gets in background.
     * @return TRUE if the app has been resumed, FALSE if paused or failed to resume
     */
    boolean isInForeground();

    /**
     * @param content object which details the crouton to show
     * @param activity activity on which the crouton it shown
     */
    void showCrouton(CroutonContent content, Activity activity);

    /**
     * Cancels all current displaying and pending croutons.
     *
     * @param activity the activity on which the croutons are live; if null, the croutons are cleared from all activities
     */
    void cancelAllCroutons(Activity activity);

    /**
     * Shows a snackbar message on the bottom of the passed activity
     */
    void showSnackBar(Screen screen, String message, String actionLabel, Runnable action, Runnable dismissAction);
    
    /**
     * Shows a snackbar message on the bottom of the passed activity
     */
    void showSnackBar(Activity activity, String message, String actionLabel, Runnable action, Runnable dismissAction);

    /**
     * Hides all shown notifications.
     */
    void hideAllNotifications();
}
