package com.gallavio.client.refreshable;

import com.gallavio.client.source.SapiRemoteItemsRetriever;
import com.gallavio.client.source.ThumbnailsNameProvider;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.storage.Table;

import java.io.File;

/**
 * A source of items (gallery, files, music) kept in step with the server: its items are the rows
 * of its metadata table, whose columns MediaMetadataUtils names.
 */
public class RefreshablePlugin {

    private final int id;

    private final Table metadataTable;

    private final SapiRemoteItemsRetriever sapiRemoteItemsRetriever = new SapiRemoteItemsRetriever();

    private final ThumbnailsNameProvider thumbnailsNameProvider;

    /**
     * @param name names the metadata table and the previews folder of the plugin
     */
    public RefreshablePlugin(int id, String name) {
        this.id = id;
        this.metadataTable = PlatformFactory.createTable(name + "_metadata",
                MediaMetadataUtils.COL_NAMES, MediaMetadataUtils.COL_TYPES, 0, true);
        this.thumbnailsNameProvider = new ThumbnailsNameProvider(
                new File(PlatformFactory.getContext().getCacheDir(), "previews/" + name));
    }

    public int getId() {
        return id;
    }

    public Table getMetadataTable() {
        return metadataTable;
    }

    public SapiRemoteItemsRetriever getSapiRemoteItemsRetriever() {
        return sapiRemoteItemsRetriever;
    }

    public ThumbnailsNameProvider getThumbnailsNameProvider() {
        return thumbnailsNameProvider;
    }
}
