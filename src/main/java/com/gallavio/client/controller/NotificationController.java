/*
 * Builds and shows the app's system notifications: each public show method picks localized text,
 * optional start screens and extras, packs them into a NotificationData and hands it to the
 * DisplayManager together with an analytics event. Most of them go through showNotification, which
 * first clears every shown notification and then displays only while the static enabled flag is
 * set. The shared-label notifications keep the other notifications visible, and the
 * changed-credentials one ignores the flag. Notifications with a preview image first load a bitmap
 * on the RxJava io scheduler, then show with it, or without it when loading fails.
 */
package com.gallavio.client.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.Nullable;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.refreshable.RefreshablePluginManager;
import com.gallavio.client.source.Label;
import com.gallavio.client.source.ThumbnailsProvider;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.client.ui.LabelRemoteBitmapsProvider;
import com.gallavio.dal.LabelUsersRepository;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.sapisync.SapiSyncHandler;
import com.gallavio.sapisync.sapi.LabelSapiManager;
import com.gallavio.sapisync.sapi.SapiHandler;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;
import com.gallavio.util.MetadataItemUtils;
import com.gallavio.util.StringUtil;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.math.BigInteger;
import java.util.List;
import java.util.Vector;

/**
 * This class is used to manage the display of the system notifications
 */
public class NotificationController {

    private static final String TAG_LOG = "NotificationController";

    /**
     * Base notification id 12, used by most messages here; the other ids are offsets from it,
     * giving 14, 15 and 16.
     */
    public static final int NOTIFICATION_ID_BASIC = 12;
    public static final int NOTIFICATION_ID_SPACESAVER = NOTIFICATION_ID_BASIC + 2;
    public static final int NOTIFICATION_ID_NEW_ITEM_LABELS = NOTIFICATION_ID_BASIC + 3;
    public static final int NOTIFICATION_ID_NEW_USER_LABELS = NOTIFICATION_ID_BASIC + 4;
    /**
     * Extra key under which the highlight notifications store the label id as a Long.
     */
    public static final String HIGHLIGHT_ID_FROM_NOTIFICATION = "HIGHLIGHT_ID_FROM_NOTIFICATION";

    /**
     * Static, so the flag is shared by every instance; showNotification reads it, and
     * enableNotifications and disableNotifications write it.
     */
    private static boolean enabled = true;

    /**
     * May be null; every use below is guarded, so without a display manager the show, hide and
     * enable calls do nothing.
     */
    private DisplayManager displayManager;
    private Localization localization;

    public NotificationController(Controller controller) {
        this.displayManager = controller.getDisplayManager();
        this.localization   = controller.getLocalization();
    }

    /**
     * Show notification for the user's login credentials just changed
     */
    @SuppressWarnings("deprecation")
    public void showNotificationChangedCredentials() {
        // This is the only notification here that passes 1 as the second argument; all the others
        // pass 0.
        NotificationData data = NotificationData.Factory.create(NOTIFICATION_ID_BASIC,
                1,
                localization.getLanguage("notification_no_longer_active"),
                localization.getLanguage("app_name"),
                localization.getLanguage("notification_invalid_credentials"),
                null)
                .setPersistent(false);

        // Always show this notification
        showNotificationAlways(data, NotificationAnalytics.Events.CHANGED_CREDENTIALS);

    }

    @SuppressWarnings("deprecation")
    public void showNotificationNewItemIntoFamilyWall(Long itemId) {
        // The load runs on the io scheduler and, with no observeOn, the callbacks run on that io
        // thread too. Any failure, including a null bitmap (RxJava 2 fromCallable signals a
        // NullPointerException for null), goes to the error lambda, which still shows the
        // notification without a preview.
        retrieveFamilyItemBitmap(itemId)
                .subscribe(this::showFamilyNotificationWithPreview, throwable -> showFamilyNotificationWithPreview(null));
    }

    private void showFamilyNotificationWithPreview(@Nullable Bitmap bitmap){
        Vector<Controller.ScreenID> initTabs = new Vector<>();
        initTabs.add(Controller.ScreenID.HOME_SCREEN_ID);
        initTabs.add(Controller.ScreenID.FAMILY_SCREEN);

        String message = localization.getLanguage("family_wall_new_stuff_in_family_hub_notification");

        // The same message is passed as the first and third text, with the app name between them;
        // the bitmap may be null when the preview load failed.
        NotificationData data = NotificationData.Factory.create(NOTIFICATION_ID_BASIC,
                0,
                message,
                localization.getLanguage("app_name"),
                message,
                initTabs)
                .setPersistent(false)
                .setMakeSound(true)
                .setBitmapPreview(bitmap);

        // The two-argument showNotification hides all current notifications before showing this
        // one.
        showNotification(data, NotificationAnalytics.Events.NEW_STUFF_IN_FAMILY);
    }

    private Single<Bitmap> retrieveFamilyItemBitmap(Long itemId) {
        return Single.fromCallable(() -> {

            // Finds the item's tuple in the family plugin's metadata table, asks a
            // ThumbnailsProvider built from that plugin for the local file of the remote preview,
            // and decodes that file into the bitmap.
            RefreshablePlugin familyPlugin = Controller.getInstance().getRefreshablePluginManager().getFamilyPlugin();
            Tuple tuple = MediaMetadataUtils.retrieveItemTuple(itemId, familyPlugin.getMetadataTable());
            ThumbnailsProvider thumbnailsProvider = new ThumbnailsProvider(
                    familyPlugin.getSapiRemoteItemsRetriever(),
                    familyPlugin.getThumbnailsNameProvider(),
                    Controller.getInstance());
            String fileName = thumbnailsProvider.getRemotePreview(tuple, familyPlugin.getMetadataTable());
            return BitmapFactory.decodeFile(fileName);

        }).subscribeOn(Schedulers.io());
    }

    /**
     * Show notification for the first family creation
     */
    @SuppressWarnings("deprecation")
    public void showNotificationCreateYourFamily() {
        // Screens to open from the notification, in order: home first, then the family screen.
        Vector<Controller.ScreenID> initTabs = new Vector<Controller.ScreenID>();
        initTabs.add(Controller.ScreenID.HOME_SCREEN_ID);
        initTabs.add(Controller.ScreenID.FAMILY_SCREEN);

        String message = localization.getLanguage("family_notification_invitation_create_family");

        NotificationData data = NotificationData.Factory.create(NOTIFICATION_ID_BASIC,
                0,
                message,
                localization.getLanguage("app_name"),
                message,
                initTabs)
                .setPersistent(false);

        showNotification(data, NotificationAnalytics.Events.CREATE_FAMILY);

    }

    @SuppressWarnings("deprecation")
    public void showNotificationAccountInGracePeriod() {
        NotificationData data = NotificationData.Factory.create(NOTIFICATION_ID_BASIC,
                0,
                localization.getLanguage("grace_period_message_native_notification"),
                localization.getLanguage("app_name"),
                localization.getLanguage("grace_period_message_native_notification"),
                null)
                .setPersistent(false);

        showNotification(data, NotificationAnalytics.Events.GRACE_PERIOD);

    }

    /**
     * Show notification for the unprotected stuff into the phone.
     */
    @SuppressWarnings("deprecation")
    public void showNotificationThisDeviceUnprotectedItems() {
        Vector<Controller.ScreenID> initTabs = new Vector<Controller.ScreenID>();
        initTabs.add(Controller.ScreenID.HOME_SCREEN_ID);
        initTabs.add(Controller.ScreenID.SECURE_STUFF_SCREEN_ID);

        String message = localization.getLanguage("thisDevice_unprotectedItems_notificationMessage");

        // The SECURE_STUFF extra is set to FROM_NOTIFICATION so the opened screen receives it
        // alongside the start tabs.
        NotificationData data = NotificationData.Factory.create(NOTIFICATION_ID_BASIC,
                0,
                message,
                localization.getLanguage("app_name"),
                message,
                initTabs)
                .setPersistent(false)
                .setExtra("SECURE_STUFF", "FROM_NOTIFICATION");

        showNotification(data, NotificationAnalytics.Events.THIS_DEVICE);
    }

    @SuppressWarnings("deprecation")
    public void showNotificationMyConnections() {
        Vector<Controller.ScreenID> initTabs = new Vector<Controller.ScreenID>();
        initTabs.add(Controller.ScreenID.HOME_SCREEN_ID);
        initTabs.add(Controller.ScreenID.MY_CONNECTIONS_SCREEN_ID);

        // Puts the localized app name in place of every ${APP_NAME} in the text, so the app name
        // ends up inside the message and also in the second text argument.
        String message = StringUtil.replaceAll(localization.getLanguage("my_connections_notification"),
                "${APP_NAME}",
                localization.getLanguage("app_name"));

        NotificationData data = NotificationData.Factory.create(NOTIFICATION_ID_BASIC,
                0,
                message,
                localization.getLanguage("app_name"),
                message,
                initTabs)
                .setPersistent(false)
                .setExtra("MY_CONNECTIONS", "FROM_NOTIFICATION");

        showNotification(data, NotificationAnalytics.Events.MY_CONNECTIONS);
    }

    /**
     * Hide the notification with the given <code>id</code>
     * @param id the id of the notification to hide
     */
    public void hideNotification(int id) {
        // Checks the level first so the log string is built only when debug logging is on.
        if(Log.isLoggable(Log.DEBUG)) {
            Log.debug(TAG_LOG, "Hiding notification with id " + id);
        }
        if (displayManager != null) {
            displayManager.hideNotification(id);
        }
    }

    public void hideAllNotifications() {
        if (displayManager != null) {
            displayManager.hideAllNotifications();
        }
    }

    /**
     * Call this method if you want to enable the notification
     */
    public synchronized void enableNotifications() {
        Log.trace(TAG_LOG, "enableNotifications");
        // Sets the shared flag before telling the display manager, so notifications requested
        // afterwards pass the check in showNotification.
        enabled = true;
        if (displayManager != null) {
            displayManager.enableNotifications();
        }
    }

    /**
     * Call this method if you want to disable the notification
     */
    public synchronized void disableNotifications() {
        Log.trace(TAG_LOG, "disableNotifications");
        // Once this is false, showNotification drops new notifications; showNotificationAlways
        // still shows its notification.
        enabled = false;
        if (displayManager != null) {
            displayManager.disableNotifications();
        }
    }

    /**
     * Core display path used by every show method except the credentials one.
     */
    private void showNotification(boolean hideOtherNotifications, NotificationData data, NotificationAnalytics.Events event) {

        // Hiding happens before the enabled check, so with notifications disabled the existing
        // ones are still cleared even though the new one is not shown.
        if (hideOtherNotifications) {
            hideAllNotifications();
        }

        if (enabled) {
            if(Log.isLoggable(Log.DEBUG)) {
                Log.debug(TAG_LOG, () -> "Show notification with id " + data.getId());
            }
            if (displayManager != null) {
                displayManager.showNotification(data, event);
            }
        } else {
            if(Log.isLoggable(Log.DEBUG)) {
                Log.debug(TAG_LOG, () -> "Don't show notification with id " + data.getId());
            }
        }
    }

    /**
     * Show the notification for the given <code>NotificationData</code>.
     * 
     * @param data the data of the notification
     */
    private void showNotification(NotificationData data, NotificationAnalytics.Events event) {
        // Defaults to hiding all other notifications; only the shared-label notifications call the
        // three-argument form with false.
        showNotification(true, data,event);
    }

    /**
     * Show the notification without check if the notification is available.
     *
     * @param data the data of the notification
     */
    private void showNotificationAlways(NotificationData data, NotificationAnalytics.Events event) {
        // Clears every current notification, then shows this one without reading the enabled flag.
        hideAllNotifications();
        if(Log.isLoggable(Log.DEBUG)) {
            Log.debug(TAG_LOG, "Ignoring if notifications are available " +
                    "and showing notification with id " + data.getId());
        }
        if (displayManager != null) {
            displayManager.showNotification(data, event);
        }
    }

    public void showNotificationNewMemberInYourFamily(String newMemberName) {

        Vector<Controller.ScreenID> initTabs = new Vector<Controller.ScreenID>();
        initTabs.add(Controller.ScreenID.HOME_SCREEN_ID);
        initTabs.add(Controller.ScreenID.FAMILY_SCREEN);

        // The member's name replaces ${USER} in the localized text; see
        // computeNewMemberInFamilyNotificationMessage.
        String message = computeNewMemberInFamilyNotificationMessage(newMemberName);

        NotificationData data = NotificationData.Factory.create(NOTIFICATION_ID_BASIC,
                0,
                message,
                localization.getLanguage("app_name"),
                message,
                initTabs)
                .setPersistent(false)
                .setMakeSound(true);
        // Same event as the plural version below, which shows the generic text for several
        // members.
        showNotification(data, NotificationAnalytics.Events.NEW_MEMBER_IN_FAMILY);
    }

    @SuppressWarnings("deprecation")
    public void showNotificationNewMembersInYourFamily() {

        Vector<Controller.ScreenID> initTabs = new Vector<Controller.ScreenID>();
        initTabs.add(Controller.ScreenID.HOME_SCREEN_ID);
        initTabs.add(Controller.ScreenID.FAMILY_SCREEN);

        String message = localization.getLanguage("family_notification_new_members_in_family");

        NotificationData data = NotificationData.Factory.create(NOTIFICATION_ID_BASIC,
                0,
                message,
                localization.getLanguage("app_name"),
                message,
                initTabs)
                .setPersistent(false)
                .setMakeSound(true);
        showNotification(data, NotificationAnalytics.Events.NEW_MEMBER_IN_FAMILY);
    }

    private String computeNewMemberInFamilyNotificationMessage(String newMemberName) {
        String message = localization.getLanguage("family_notification_new_member_in_family");
        // Replaces every ${USER} occurrence; with a null name the result depends on
        // StringUtil.replaceAll.
        message = StringUtil.replaceAll(message, "${USER}", newMemberName);
        return message;
    }

    public void showNotificationSpaceSaverCritical() {
        String message = localization.getLanguage("expand_phone_notification_low_space_critical_description");
        // The free-space figure is computed on the calling thread and formatted for humans, and
        // String.replace swaps every literal ${SIZE} occurrence.
        message = message.replace("${SIZE}",
                MetadataItemUtils.getFileSizeAsHuman(
                        PlatformFactory.getSpaceSaver()
                                .computeSpaceSaverInfo()
                                .getSpace()));

        Vector<Controller.ScreenID> initTabs = new Vector<>();
        initTabs.add(Controller.ScreenID.HOME_SCREEN_ID);
        initTabs.add(Controller.ScreenID.EXPAND_PHONE_SCREEN_ID);

        // The critical and normal storage notifications share id 14, distinct from the base id
        // used by the other messages.
        NotificationData data = NotificationData.Factory.create(NOTIFICATION_ID_SPACESAVER,
                0,
                message,
                localization.getLanguage("app_name"),
                message,
                initTabs)
                .setPersistent(false);

        showNotification(data, NotificationAnalytics.Events.FREE_UP_STORAGE);
    }

    public void showNotificationSpaceSaverNormal() {
        String message = localization.getLanguage("expand_phone_notification_low_space_normal_description");
        message = message.replace("${SIZE}",
                MetadataItemUtils.getFileSizeAsHuman(
                        PlatformFactory.getSpaceSaver()
                                .computeSpaceSaverInfo()
                                .getSpace()));

        Vector<Controller.ScreenID> initTabs = new Vector<>();
        initTabs.add(Controller.ScreenID.HOME_SCREEN_ID);
        initTabs.add(Controller.ScreenID.EXPAND_PHONE_SCREEN_ID);

        NotificationData data = NotificationData.Factory.create(NOTIFICATION_ID_SPACESAVER,
                0,
                message,
                localization.getLanguage("app_name"),
                message,
                initTabs)
                .setPersistent(false);

        showNotification(data, NotificationAnalytics.Events.FREE_UP_STORAGE);
    }

    public void showNotificationCreateBlog() {
        // Unlike the others, this uses a separate title key for the second text and overrides the
        // activity opened with the blog activity from the activity class provider.
        NotificationData data = NotificationData.Factory.create(NOTIFICATION_ID_BASIC,
                0,
                localization.getLanguage("blog_notification_invitation_create_blog_subtitle"),
                localization.getLanguage("blog_notification_invitation_create_blog_title"),
                localization.getLanguage("blog_notification_invitation_create_blog_subtitle"),
                null)
                .setPersistent(false)
                .setActivityClass(Controller
                        .getInstance()
                        .getActivityClassProvider()
                        .getBlogActivity());

        showNotification(data, NotificationAnalytics.Events.CREATE_BLOG);
    }

    public void showNotificationNewHighlight(List<Label> labels) {
        // The list must hold at least one label: an empty list goes to the multiple branch, where
        // labels.get(0) throws IndexOutOfBoundsException.
        if (labels.size() == 1) {
            showNotificationNewHighlight(labels.get(0));
        } else {
            showMultipleHighlightNotification(labels);
        }
    }

    private void showMultipleHighlightNotification(List<Label> labels) {
        // Only the first label supplies the name and the preview; the remaining labels are only
        // counted.
        Label firstLabel = labels.get(0);
        retrieveHighlightPreview(firstLabel)
                .subscribe(
                        (Bitmap bitmap) -> showMultipleHighlightNotificationWithPreview(firstLabel, bitmap, labels.size()),
                        throwable -> showMultipleHighlightNotificationWithPreview(firstLabel, null, labels.size())
                );
    }

    public void showNotificationNewHighlight(Label label) {
        retrieveHighlightPreview(label)
                .subscribe((Bitmap bitmap) -> showHighlightNotificationWithPreview(label, bitmap),
                        throwable ->showHighlightNotificationWithPreview(label, null));
    }

    private void showMultipleHighlightNotificationWithPreview(Label firstLabel, @Nullable Bitmap bitmap, int size) {

        String message = StringUtil.replaceAll(localization.getLanguage("highlight_notification_text_multiple"), "${LABEL_NAME}", firstLabel.getName());
        // ${N} counts the labels besides the first, so for three new highlights it becomes 2.
        message = StringUtil.replaceAll(message, "${N}", String.valueOf(size - 1));

        // The extras carry the highlight widget id and the first label's id as a Long under
        // HIGHLIGHT_ID_FROM_NOTIFICATION.
        NotificationData data = NotificationData.Factory.create(NOTIFICATION_ID_BASIC,
                0,
                message,
                localization.getLanguage("app_name"),
                message,
                null)
                .setPersistent(false)
                .setBitmapPreview(bitmap)
                .setExtra("EXTRA_WIDGET_ID", MainScreenController.WidgetId.HIGHLIGHT_WIDGET)
                .setExtra(HIGHLIGHT_ID_FROM_NOTIFICATION, Long.valueOf(firstLabel.getId()));

        showNotification(data, NotificationAnalytics.Events.NEW_HIGHLIGHT);
    }

    private void showHighlightNotificationWithPreview(Label label, @Nullable Bitmap bitmap) {

        // Single-label text, which only needs ${LABEL_NAME}.
        String message = StringUtil.replaceAll(localization.getLanguage("highlight_notification_text"), "${LABEL_NAME}", label.getName());

        NotificationData data = NotificationData.Factory.create(NOTIFICATION_ID_BASIC,
                0,
                message,
                localization.getLanguage("app_name"),
                message,
                null)
                .setPersistent(false)
                .setBitmapPreview(bitmap)
                .setExtra("EXTRA_WIDGET_ID", MainScreenController.WidgetId.HIGHLIGHT_WIDGET)
                .setExtra(HIGHLIGHT_ID_FROM_NOTIFICATION, Long.valueOf(label.getId()));

        showNotification(data, NotificationAnalytics.Events.NEW_HIGHLIGHT);
    }

    private Single<Bitmap> retrieveHighlightPreview(Label label) {
        return Single.fromCallable(() -> {

            //Shared labels so get the source plugin
            RefreshablePlugin labelPlugin = Controller.getInstance().getRefreshablePluginManager().getSourcePlugin(RefreshablePluginManager.GALLERY_PLUGIN_ID);
            // Shared labels are resolved through the gallery plugin, and the label cover's item id
            // is used as the guid to find the tuple in that plugin's metadata table.
            Tuple tuple = MediaMetadataUtils.getItemFromGuid(label.getCover().getCoverItemId(), labelPlugin.getMetadataTable());

            ThumbnailsProvider thumbnailsProvider = new ThumbnailsProvider(
                    labelPlugin.getSapiRemoteItemsRetriever(),
                    labelPlugin.getThumbnailsNameProvider(),
                    Controller.getInstance());
            // Same preview path as the family one: remote preview file, then decodeFile; a null
            // result or any exception ends in the no-preview callback.
            String fileName = thumbnailsProvider.getRemotePreview(tuple, labelPlugin.getMetadataTable());
            return BitmapFactory.decodeFile(fileName);

        }).subscribeOn(Schedulers.io());
    }

    public void showNotificationNewItemsIntoLabelWithPreview(Label label, boolean makeSound, @Nullable Bitmap bitmap) {
        // getLanguageWithTag picks the text variant for the label's type before the label name is
        // substituted.
        String message = StringUtil.replaceAll(
                localization.getLanguageWithTag("label_notification_new_items_text", label.getLabelType()),
                "${LABEL_NAME}",
                label.getName());

        // The id is derived from the label (150 followed by its id), so each label has its own
        // item notification slot.
        NotificationData data = NotificationData.Factory.create(getNotificationIdForNewLabelItems(label),
                0,
                message,
                localization.getLanguage("app_name"),
                message,
                null)
                .setPersistent(false)
                .setMakeSound(makeSound)
                .setBitmapPreview(bitmap)
                .setExtra("LABEL_ID_FROM_NOTIFICATION", Long.valueOf(label.getId()))
                .setExtra("LABEL_NOTIFICATION_TYPE", "ITEM_NOTIFICATION_TYPE");

        // False keeps the other notifications, so item notifications for several labels can be
        // visible together.
        showNotification(false, data, NotificationAnalytics.Events.NEW_ITEMS_IN_LABEL);
    }

    public void showNotificationNewItemsIntoLabel(Label label, String guid, boolean makeSound) {
        // The preview load runs on the io scheduler; on failure the notification is still shown,
        // without a bitmap.
        retrieveSharedLabelItemPreview(guid, label)
                .subscribe((Bitmap bitmap) -> showNotificationNewItemsIntoLabelWithPreview(label, makeSound, bitmap),
                        throwable -> showNotificationNewItemsIntoLabelWithPreview(label, makeSound, null));
    }

    /**
     * Builds a fresh SAPI handler chain from the current configuration on every call; nothing is
     * cached between notifications.
     */
    private LabelRemoteBitmapsProvider createLabelRemoteBitmapsProvider() {
        Configuration configuration = Controller.getInstance().getConfiguration();
        SapiHandler sapiHandler = new SapiHandler(configuration, configuration.getCredentialsProvider());
        SapiSyncHandler sapiSyncHandler = new SapiSyncHandler(configuration);
        LabelSapiManager labelSapiManager = new LabelSapiManager(sapiHandler, sapiSyncHandler);
        return new LabelRemoteBitmapsProvider(labelSapiManager);
    }

    private Single<Bitmap> retrieveSharedLabelItemPreview(String guid, Label label) {
        // The guid must be a decimal long; otherwise Long.parseLong throws inside the callable,
        // and the caller falls back to no preview.
        return Single.fromCallable(() ->
                createLabelRemoteBitmapsProvider().getCoverBitmap(Long.parseLong(guid), label.getGuid()))
                .subscribeOn(Schedulers.io());
    }

    /**
     * @param label SharedLabel that triggered the notification
     * @param usersIds ids of the users that joined the label
     */
    public void showNotificationNewUsersJoinedLabel(Label label, List<String> usersIds, boolean makeSound) {
        // The message depends on how many users joined and on whether this label's user
        // notification is already showing.
        String message = getMessageForNewLabelUsersNotifications(label, usersIds);

        // Per-label id 160 followed by the label id, separate from the same label's item
        // notification id.
        NotificationData data = NotificationData.Factory.create(getNotificationIdForNewLabelUsers(label),
                0,
                message,
                localization.getLanguage("app_name"),
                message,
                null)
                .setPersistent(false)
                .setMakeSound(makeSound)
                .setExtra("LABEL_ID_FROM_NOTIFICATION", Long.valueOf(label.getId()))
                .setExtra("LABEL_NOTIFICATION_TYPE", "USER_NOTIFICATION_TYPE");

        // Like the item notification, this keeps the other notifications visible.
        showNotification(false, data, NotificationAnalytics.Events.NEW_USERS_IN_LABEL);

    }

    /**
     * The plugin id extra matches the one used to read shared label previews above.
     */
    public void showFaceConsentNotification() {
        Vector<Controller.ScreenID> initTabs = new Vector<Controller.ScreenID>();
        initTabs.add(Controller.ScreenID.HOME_SCREEN_ID);
        initTabs.add(Controller.ScreenID.SEARCH_SCREEN_GALLERY_ID);

        String message = localization.getLanguage("enable_face_consent_notification_message");

        // The extras pass the gallery plugin id as an Integer and a Boolean true under
        // FACE_RECOGNITION_SHOW_DIALOG, alongside the home and gallery search start tabs.
        NotificationData data = NotificationData.Factory.create(NOTIFICATION_ID_BASIC,
                0,
                message,
                localization.getLanguage("app_name"),
                message,
                initTabs)
                .setPersistent(false)
                .setExtra(DisplayManager.REFRESHABLE_PLUGIN_ID_PARAM, Integer.valueOf(RefreshablePluginManager.GALLERY_PLUGIN_ID))
                .setExtra("FACE_RECOGNITION_SHOW_DIALOG", Boolean.valueOf(true));

        showNotification(data, NotificationAnalytics.Events.FACE_CONSENT);

    }

    private int getNotificationIdForNewLabelUsers(Label label) {
        // Builds a per-label id by prefixing the digits of the label id, so label 42 gives 16042.
        // Past the int range only the low 32 bits are kept, so label 99999999 still gets an id.
        return new BigInteger("160" + label.getId()).intValue();
    }

    private int getNotificationIdForNewLabelItems(Label label) {
        // Same scheme as the users id with prefix 150, so label 42 gives 15042. Within the int range
        // the item and user notifications of one label never share an id.
        return new BigInteger("150" + label.getId()).intValue();
    }

    private String getMessageForNewLabelUsersNotifications(Label label, List<String> usersIds) {
        // The plural text is used when several users joined at once, or when this label's user
        // notification is still visible, so a second single join replaces the named message with
        // the plural one; e.g. one user while id 16042 is active gives the multi-user text for
        // label 42.
        boolean showMultipleNotification = (usersIds.size() > 1) || (displayManager != null && displayManager.isNotificationActive(getNotificationIdForNewLabelUsers(label)));
        String message;
        if (showMultipleNotification) {
            message = localization.getLanguageWithTag("label_notification_new_multiusers_text", label.getLabelType());
            message = StringUtil.replaceAll(message, "${LABEL_NAME}", label.getName());
            // The plural text has no user name, so it returns before the lookup.
            return message;
        } else {
            message = localization.getLanguageWithTag("label_notification_new_user_text", label.getLabelType());
            message = StringUtil.replaceAll(message, "${LABEL_NAME}", label.getName());
        }
        // Starts empty so that a failed lookup falls through to the generic user text below.
        String userName = "";
        try {
            // Only the first user id is looked up; the single-user branch assumes the list is not
            // empty, since get(0) on an empty list throws.
            userName = LabelUsersRepository.getInstance().getUserByUserIdAndLabelId(usersIds.get(0), label.getId()).toString();
        } catch (IOException e) {
            // An IOException is only logged; the message is still built with the generic user
            // text.
            Log.error(TAG_LOG, () -> "Cannot get the first/last name of the label member", e);
        }
        // An empty name, from a failed lookup or an empty toString, is replaced by the localized
        // generic user text.
        message = StringUtil.replaceAll(message, "${USER_NAME}", StringUtil.isNullOrEmpty(userName) ? localization.getLanguage("label_notification_generic_user_text") : userName);
        return message;
    }

}
