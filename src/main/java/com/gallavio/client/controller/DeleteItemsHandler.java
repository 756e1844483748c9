package com.gallavio.client.controller;

import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.sapi.client.media.IMediaClient;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.ui.CompositionRoot;
import com.gallavio.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/**
 * Deletes items of a refreshable plugin: items on the cloud go to the server trash, then every
 * item leaves the plugin's metadata table and a refresh of the items is scheduled.
 */
public class DeleteItemsHandler {

    private static final String TAG_LOG = "DeleteItemsHandler";

    private final RefreshablePlugin refreshablePlugin;
    private final Controller controller;
    private final IMediaClient mediaClient;

    public DeleteItemsHandler(RefreshablePlugin refreshablePlugin, Controller controller) {
        this.refreshablePlugin = refreshablePlugin;
        this.controller = controller;
        this.mediaClient = CompositionRoot.getMediaClient();
    }

    /**
     * Returns at once; the work runs on a background thread. When the server refuses the trash
     * request, no row is removed.
     *
     * @param itemIds ids of the items in the plugin's metadata table
     */
    public void deleteItems(Vector<Long> itemIds) {
        List<Long> ids = new ArrayList<>(itemIds);
        Completable.fromAction(() -> trashRemoteItems(ids))
                .andThen(Completable.fromAction(() -> deleteRows(ids)))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> controller.getRefreshTrigger().schedule(true, true, Collections.emptyList()),
                        e -> Log.error(TAG_LOG, "Cannot delete items", e));
    }

    private void trashRemoteItems(List<Long> itemIds) {
        Table table = refreshablePlugin.getMetadataTable();
        List<Long> remoteGuids = new ArrayList<>();
        for (Long itemId : itemIds) {
            Tuple tuple = MediaMetadataUtils.retrieveItemTuple(itemId, table);
            if (tuple != null && MediaMetadataUtils.isRemoteItem(tuple)) {
                String guid = MediaMetadataUtils.getItemGuid(tuple);
                if (guid != null) {
                    remoteGuids.add(Long.parseLong(guid));
                }
            }
        }
        if (!remoteGuids.isEmpty()) {
            mediaClient.deleteItems(remoteGuids).blockingAwait();
        }
    }

    private void deleteRows(List<Long> itemIds) throws Exception {
        Table table = refreshablePlugin.getMetadataTable();
        table.open();
        try {
            for (Long itemId : itemIds) {
                table.delete(itemId);
            }
        } finally {
            table.close();
        }
    }
}
