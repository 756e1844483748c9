/*
 * Extends the item picker for one source with a subscription to completed refreshes and three
 * action buttons over the current selection. Every completed refresh reloads the items on the main
 * thread. The refresh subscription and every action started from a button share one
 * CompositeDisposable. That disposable is disposed in onDestroy, which cancels them all together.
 */
package com.gallavio.android.activities;

import android.os.Bundle;
import android.widget.LinearLayout;

import co.movistar.cloud.R;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.DeleteDialogController;
import com.gallavio.folders.ui.model.AddToFolderHandler;
import com.gallavio.folders.ui.model.LegacyAddToFolderHandler;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.ui.CompositionRoot;
import com.gallavio.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The items of one source (the refreshable plugin given by REQUEST_REFRESHABLE_PLUGIN_ID), listed
 * as the picker lists them, with three actions on the selected ones: add to folder, move to folder
 * and delete. Each refresh of the items lists them again.
 */
public class AndroidSourceFilteredView extends AndroidPickItemsFromSource {

    private static final String TAG_LOG = "AndroidSourceFilteredView";

    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The emitted plugin ids are not looked at, so a completed refresh of any source reloads
        // this list.
        disposables.add(Controller.getInstance().getRefreshTrigger().getCompletedRefreshes()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pluginIds -> reloadItems()));
    }

    @Override
    protected void addActions(LinearLayout layout) {
        Controller controller = Controller.getInstance();
        // The legacy handler wraps this same AddToFolderHandler. Adding goes through the legacy
        // handler with item ids, while moving uses the new handler directly with numeric guids.
        AddToFolderHandler addToFolderHandler = new AddToFolderHandler(CompositionRoot.getFolderClient(),
                controller.getRefreshTrigger(), controller.getLocalization(), controller.getDisplayManager());
        LegacyAddToFolderHandler legacyAddToFolderHandler = new LegacyAddToFolderHandler(addToFolderHandler,
                controller.getDisplayManager(), controller.getLocalization());
        addAction(layout, getString(R.string.folder_picker_title_add), v -> subscribe(
                legacyAddToFolderHandler.handleLuidAddToFolderWithProgress(this, getSelected(itemIds), plugin)));
        addAction(layout, getString(R.string.menu_move), v -> {
            List<Long> guids = new ArrayList<>();
            for (String guid : getSelected(itemGuids)) {
                // Each selected guid is parsed as a decimal number, so "42" becomes 42L.
                guids.add(Long.valueOf(guid));
            }
            subscribe(addToFolderHandler.handleMoveToFolder(this, guids, plugin));
        });
        // The deletion controller gets its own Vector copy of the selected ids, taken at the
        // moment of the click.
        addAction(layout, getString(R.string.menu_delete), v -> new DeleteDialogController(
                new Vector<>(getSelected(itemIds)), plugin, this, controller, PlatformFactory.getDialogManager())
                .promptItemDeletion(null));
    }

    /**
     * The handlers show their errors themselves.
     */
    private void subscribe(Completable action) {
        // Actions are kept in the shared disposable so that closing the screen cancels any still
        // running. Completion needs no work here.
        disposables.add(action.subscribe(() -> { }, e -> Log.error(TAG_LOG, "Action failed", e)));
    }

    @Override
    protected void onDestroy() {
        // After dispose, anything added to the same CompositeDisposable is disposed immediately.
        disposables.dispose();
        super.onDestroy();
    }
}
