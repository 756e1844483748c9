package com.gallavio.client.controller;

import com.gallavio.client.refreshable.RefreshablePluginManager;
import com.gallavio.client.source.Folders;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.sapi.client.folder.IFolderClient;
import com.gallavio.sapi.client.media.IMediaClient;
import com.gallavio.sapi.models.folder.Folder;
import com.gallavio.sapi.models.media.Item;
import com.gallavio.sapi.models.media.MediaItemsResponse;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.ui.CompositionRoot;
import com.gallavio.util.Log;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Refreshes the device's copy of the user's folders and items, and tells whether a refresh is
 * running and stops it. A refresh reads the folders and items from the server through the app's
 * SAPI clients and writes the folders into the Folders table and each item into the metadata table
 * of the plugin of its media type, with the local id of its folder (null for an item in no
 * folder). Rows of folders and items gone from the server are deleted; rows of items only on the
 * device stay. Every refresh reads everything, so one of the changes only or of some plugins is
 * a full one too. A scheduled refresh runs in the background and replaces the one running.
 */
public class RefreshTrigger implements RefreshSchedulerI {

    private static final String TAG_LOG = "RefreshTrigger";

    private static final long PAGE_SIZE = 1000;

    /** Refreshes write the tables one at a time. */
    private final Object tablesLock = new Object();

    private final Subject<List<Integer>> completedRefreshes = PublishSubject.<List<Integer>>create().toSerialized();

    private Disposable running = Disposables.disposed();

    @Override
    public synchronized void schedule(boolean userInitiated, boolean fullRefresh, List<Integer> pluginIds) {
        running.dispose();
        running = Completable.fromAction(this::refresh)
                .subscribeOn(Schedulers.io())
                .subscribe(() -> completedRefreshes.onNext(pluginIds), e -> Log.error(TAG_LOG, "Refresh failed", e));
    }

    /**
     * Emits the plugin ids given to each refresh that ends, on the thread it ran on.
     */
    public Observable<List<Integer>> getCompletedRefreshes() {
        return completedRefreshes;
    }

    public synchronized boolean isRefreshInProgress() {
        return !running.isDisposed();
    }

    public synchronized void cancelRefresh() {
        running.dispose();
    }

    private void refresh() throws IOException {
        IFolderClient folderClient = CompositionRoot.getFolderClient();
        IMediaClient mediaClient = CompositionRoot.getMediaClient();
        synchronized (tablesLock) {
            // From the roots down, so that a folder's parent is written before it
            Table folders = new Folders().getTable();
            Map<String, Long> staleFolders = readKeys(folders);
            Map<Long, Long> folderIds = new HashMap<>();
            Map<Long, Long> itemFolderIds = new HashMap<>();
            Deque<Folder> pending = new ArrayDeque<>(folderClient.getRootFolders().blockingGet());
            while (!pending.isEmpty()) {
                Folder folder = pending.poll();
                long id = write(folders, staleFolders.remove(String.valueOf(folder.getId())),
                        Folders.GUID, String.valueOf(folder.getId()), Folders.NAME, folder.getName(),
                        Folders.PARENT_ID, folderIds.get(folder.getParentid()));
                folderIds.put(folder.getId(), id);
                for (Item item : readAll((limit, offset) -> mediaClient.getMediaItemsInFolder(folder.getId(), limit, offset))) {
                    itemFolderIds.put(item.getGuid(), id);
                }
                pending.addAll(folderClient.listFolder(folder.getId()).blockingGet());
            }
            deleteRows(folders, staleFolders);

            List<Item> items = readAll(mediaClient::getMediaItems);
            RefreshablePluginManager pluginManager = Controller.getInstance().getRefreshablePluginManager();
            for (int pluginId : new int[] {RefreshablePluginManager.GALLERY_PLUGIN_ID,
                    RefreshablePluginManager.FILES_PLUGIN_ID, RefreshablePluginManager.MUSIC_PLUGIN_ID}) {
                Table table = pluginManager.getRefreshablePlugin(pluginId).getMetadataTable();
                Map<String, Long> staleItems = readKeys(table);
                for (Item item : items) {
                    if (getPluginId(item.getMediatype()) == pluginId) {
                        write(table, staleItems.remove(String.valueOf(item.getGuid())),
                                MediaMetadataUtils.GUID, String.valueOf(item.getGuid()),
                                MediaMetadataUtils.NAME, item.getName(),
                                MediaMetadataUtils.MEDIA_TYPE, item.getMediatype(),
                                MediaMetadataUtils.SIZE, item.getSize(),
                                MediaMetadataUtils.LAST_MODIFIED, item.getModificationdate(),
                                MediaMetadataUtils.PARENT_FOLDER_ID, itemFolderIds.get(item.getGuid()));
                    }
                }
                deleteRows(table, staleItems);
            }
        }
    }

    /**
     * @return the plugin keeping items of this media type: pictures and videos in the gallery,
     *         audio in music, any other in files
     */
    private static int getPluginId(String mediaType) {
        switch (mediaType) {
            case "picture":
            case "image":
            case "video":
                return RefreshablePluginManager.GALLERY_PLUGIN_ID;
            case "audio":
                return RefreshablePluginManager.MUSIC_PLUGIN_ID;
            default:
                return RefreshablePluginManager.FILES_PLUGIN_ID;
        }
    }

    /**
     * Requests pages of PAGE_SIZE items until a page comes back short.
     */
    private static List<Item> readAll(BiFunction<Long, Long, MediaItemsResponse> pages) {
        List<Item> items = new ArrayList<>();
        for (long offset = 0; ; offset += PAGE_SIZE) {
            List<Item> page = pages.apply(PAGE_SIZE, offset).getMedia();
            items.addAll(page);
            if (page.size() < PAGE_SIZE) {
                return items;
            }
        }
    }

    /**
     * @return the local id of each row with a guid, by guid
     */
    private static Map<String, Long> readKeys(Table table) throws IOException {
        Map<String, Long> keys = new HashMap<>();
        table.open();
        try (QueryResult rows = table.query()) {
            while (rows.hasMoreElements()) {
                Tuple row = rows.nextElement();
                String guid = row.getStringField(row.getColIndexOrThrow("guid"));
                if (guid != null) {
                    keys.put(guid, (Long) row.getKey());
                }
            }
        } finally {
            table.close();
        }
        return keys;
    }

    /**
     * Writes the columns into the row with this local id, or into a new row when it is null.
     *
     * @return the local id of the row
     */
    private static long write(Table table, Long id, Object... columnsAndValues) throws IOException {
        Tuple row = id == null ? table.createNewRow() : table.createNewRow(id);
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            int col = table.getColIndexOrThrow((String) columnsAndValues[i]);
            Object value = columnsAndValues[i + 1];
            if (value instanceof Long) {
                row.setField(col, (Long) value);
            } else {
                row.setField(col, (String) value);
            }
        }
        table.open();
        try {
            if (id == null) {
                table.insert(row);
            } else {
                table.update(row);
            }
        } finally {
            table.close();
        }
        return (Long) row.getKey();
    }

    private static void deleteRows(Table table, Map<String, Long> rows) throws IOException {
        table.open();
        try {
            for (Long id : rows.values()) {
                table.delete(id);
            }
        } finally {
            table.close();
        }
    }
}
