/*
 * Asks the user to confirm deleting a set of item ids, doing the work on a background thread. For
 * more than a hundred items it first shows a cancellable progress dialog. It then counts, from the
 * plugin's metadata table, how many items are remote and how many are local only. Those counts
 * choose between trash and delete wording for an alert dialog. On confirmation it checks
 * connectivity when remote items exist, hands the ids to DeleteItemsHandler, runs the caller's
 * follow-up action and shows one toast per kind of item.
 */
package com.gallavio.client.controller;

import com.gallavio.client.localization.Localization;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.client.ui.Screen;
import com.gallavio.platform.DialogManager;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;

import java.util.Vector;

/**
 * This controller provides methods to prompt the user with dialogs asking to confirm the
 * deletion of item/s on one or more syncsources.
 * It is also in charge of showing and eventually dismissing the progress dialog while the computation
 * of the type of the items is taking place.
 */
public class DeleteDialogController {

    private static final String TAG_LOG = DeleteDialogController.class.getSimpleName();

    /**
     * The check is strictly greater than, so 100 items show no progress dialog while 101 items do.
     */
    private final int PROGRESS_DIALOG_MIN_SIZE = 100; // In case the progress dialog can be very short, minimum size of items on which open/close it

    /**
     * Stored as passed; the worker thread reads it, and so does the confirm callback, which may
     * run later.
     */
    private final Vector<Long> itemsIds;

    private final RefreshablePlugin refreshablePlugin;

    private final Screen screen;

    private final Controller controller;

    private final DisplayManager displayManager;

    private final Localization localization;

    private final DialogManager dialogManager;

    public DeleteDialogController(Vector<Long> itemsIds,
                                  RefreshablePlugin refreshablePlugin,
                                  Screen screen,
                                  Controller controller,
                                  DialogManager dialogManager) {
        this.itemsIds = itemsIds;
        this.refreshablePlugin = refreshablePlugin;
        this.screen = screen;
        this.controller = controller;
        // using the convenience getter methods from the controller to make it more readable:
        this.displayManager = controller.getDisplayManager();
        this.localization = controller.getLocalization();
        this.dialogManager = dialogManager;
    }

    /**
     * @deprecated use DeleteDialogController(Vector<Long>, RefreshablePlugin, Screen, Controller, DialogManager) instead and inject the adequate PlatformFactory.getDialogManager()
     */
    @Deprecated
    public DeleteDialogController(Vector<Long> itemsIds,
                                  RefreshablePlugin refreshablePlugin,
                                  Screen screen,
                                  Controller controller) {
        // Delegates to the main constructor, supplying the platform-wide dialog manager.
        this(itemsIds, refreshablePlugin, screen, controller, PlatformFactory.getDialogManager());
    }

    /**
     * Returns at once; counting, dialogs and deletion all happen on a new thread, and
     * deleteConfirmedAction may be null.
     */
    public void promptItemDeletion(Runnable deleteConfirmedAction) {
        new HandlePromptDeletionThread(deleteConfirmedAction).start();
    }

    /**
     * Ids with no metadata tuple fall in neither counter, so the remote and local-only counts can
     * add up to less than the number of ids. Each counter makes its own lookup pass over the
     * table.
     */
    private int getRemoteFilesCounter(Vector<Long> items) {
        int count = 0;
        for (Long itemId : items) {
            Tuple tuple = MediaMetadataUtils.retrieveItemTuple(itemId, refreshablePlugin.getMetadataTable());
            if (tuple != null && MediaMetadataUtils.isRemoteItem(tuple)) {
                count++;
            }
        }
        return count;
    }

    private int getLocalOnlyFilesCounter(Vector<Long> items) {
        int count = 0;
        for (Long itemId : items) {
            Tuple tuple = MediaMetadataUtils.retrieveItemTuple(itemId, refreshablePlugin.getMetadataTable());
            if (tuple != null && MediaMetadataUtils.isLocalOnlyItem(tuple)) {
                count++;
            }
        }
        return count;
    }

    private class HandlePromptDeletionThread extends Thread {
        /**
         * Volatile because the progress dialog's cancel callback sets it while run reads it on
         * this thread.
         */
        private volatile boolean actionCancelled = false;
        private Runnable deleteConfirmedAction;

        private HandlePromptDeletionThread(Runnable deleteConfirmedAction) {
            this.deleteConfirmedAction = deleteConfirmedAction;
        }

        // ---------------------------------------------------------- Thread interface implementation
        public void run() {
            if (screen == null) {
                Log.error(TAG_LOG, () -> "HandlePromptDeletionThread called with null screen! Nothing to do here.");
                return;
            }

            int progressDialogId = -1;
            if (itemsIds.size() > PROGRESS_DIALOG_MIN_SIZE) {
                progressDialogId = displayManager.showProgressDialog(screen, localization.getLanguage("message_please_wait"), () -> actionCancelled = true);
            }

            // try to get the number of items on the cloud..
            final int remoteFilesCount = getRemoteFilesCounter(itemsIds);

            // try to get the number of items on the device only..
            final int localOnlyFilesCount = getLocalOnlyFilesCounter(itemsIds);

            // Cancellation is only observed here, after both counting passes finish; a cancelled
            // run never reaches the confirmation dialog.
            if (actionCancelled) {
                return;
            }

            // The id stays at -1 when no progress dialog was opened, so there is nothing to
            // dismiss.
            if (progressDialogId >= 0) {
                displayManager.dismissProgressDialog(screen, progressDialogId);
            }

            // Trash wording is used only when every id is remote: with 10 ids and 10 remote the
            // trash dialog shows, but with 9 remote the delete dialog shows, even if the tenth id
            // merely lacks metadata.
            boolean deleteLocalOnly = remoteFilesCount < itemsIds.size();

            // The expiry day count is narrowed to int because it only fills the number in the
            // trash message.
            int systemTrashItemsExpireDays = (int) controller.getConfiguration().getSystemInformationModel().getTrashItemsExpireDays();
            String dialogTitle = localization.getLanguage("open_item_trash_title");
            String dialogMessage = localization.getLanguageWithNumber("item_trash_expire_message", systemTrashItemsExpireDays);
            String dialogActionPositive = localization.getLanguage("open_item_trash_confirm");
            String dialogActionNegative = localization.getLanguage("open_item_trash_cancel");

            if (deleteLocalOnly) {
                dialogTitle = localization.getLanguage("open_item_delete_title");
                dialogMessage = localization.getLanguageWithNumber("open_item_delete_message", itemsIds.size());
                dialogActionPositive = localization.getLanguage("open_item_local_delete_confirm");
                dialogActionNegative = localization.getLanguage("cancel_button");
            }

            Runnable onConfirmed = () -> {
                Log.debug(TAG_LOG, () -> "DELETE/TRASH confirmed");

                // check if there is an active connection or prompt an error message ..
                final boolean isUserConnected = remoteFilesCount > 0;
                // A connection is required only when some item is remote; when it is missing, the
                // display manager shows the no-connection message and nothing is deleted.
                if (isUserConnected && !displayManager.isConnectionAvailableOrDisplayMessage(screen, localization.getLanguage("no_connection_toast"))) {
                    return;
                }

                DeleteItemsHandler deleteItemsHandler = new DeleteItemsHandler(refreshablePlugin, controller);
                // Deletion finishes before the follow-up action and the toasts, so both run after
                // the handler has been asked to remove the items.
                deleteItemsHandler.deleteItems(itemsIds);

                if (deleteConfirmedAction != null) {
                    deleteConfirmedAction.run();
                }
                // Display the toast for trashed items
                if (remoteFilesCount > 0) {
                    // A mixed selection can show two toasts in turn, first for trashed remote
                    // items, then for deleted local-only ones.
                    final String messageTrashRemote = localization.getLanguageWithNumber("open_item_trash_success", remoteFilesCount);
                    displayManager.showMessage(screen, messageTrashRemote);
                }

                // Display the toast for local only items
                if (localOnlyFilesCount > 0) {
                    final String messageTrashLocal = localization.getLanguageWithNumber("open_item_delete_success", localOnlyFilesCount);
                    displayManager.showMessage(screen, messageTrashLocal);
                }
            };

            Runnable onCancelled = () -> Log.debug(TAG_LOG, () -> "DELETE/TRASH cancelled");

            // The dialog manager runs onConfirmed or onCancelled according to the button the user
            // picks.
            dialogManager.showAlertDialog(screen,
                    dialogTitle,
                    dialogMessage,
                    dialogActionPositive,
                    onConfirmed,
                    dialogActionNegative,
                    onCancelled);
        }
    }
}
