package com.gallavio.client.source;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Gives the previews of cloud items as files on the device, downloading each one the first time.
 */
public class ThumbnailsProvider {

    private final SapiRemoteItemsRetriever remoteItemsRetriever;

    private final ThumbnailsNameProvider thumbnailsNameProvider;

    private final Controller controller;

    public ThumbnailsProvider(SapiRemoteItemsRetriever remoteItemsRetriever,
                              ThumbnailsNameProvider thumbnailsNameProvider,
                              Controller controller) {
        this.remoteItemsRetriever = remoteItemsRetriever;
        this.thumbnailsNameProvider = thumbnailsNameProvider;
        this.controller = controller;
    }

    /**
     * The server keeps no smaller renditions, so the preview is the item's content.
     *
     * @param item a row of the metadata table
     * @return the path of the file holding the preview of the item
     * @throws IOException when the item is not on the cloud or the preview cannot be stored
     */
    public String getRemotePreview(Tuple item, Table metadataTable) throws IOException {
        if (item == null) {
            throw new IOException("No item to preview");
        }
        String guid = item.getStringField(metadataTable.getColIndexOrThrow(MediaMetadataUtils.GUID));
        if (guid == null || guid.isEmpty()) {
            throw new IOException("The item is not on the cloud");
        }
        File file = thumbnailsNameProvider.getPreviewFile(guid);
        if (!file.isFile()) {
            byte[] content = remoteItemsRetriever.retrieveItemContent(controller.getConfiguration(), guid);
            File folder = file.getParentFile();
            if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("Cannot create " + folder);
            }
            File partial = new File(file.getPath() + ".part");
            try (OutputStream out = new FileOutputStream(partial)) {
                out.write(content);
            }
            if (!partial.renameTo(file)) {
                throw new IOException("Cannot store the preview in " + file);
            }
        }
        return file.getPath();
    }
}
