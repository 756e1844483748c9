package com.gallavio.client.source;

import java.io.File;

/**
 * Names the files the previews of a plugin's items are kept in: one file per server id, in the
 * plugin's own folder.
 */
public class ThumbnailsNameProvider {

    private final File folder;

    public ThumbnailsNameProvider(File folder) {
        this.folder = folder;
    }

    public File getPreviewFile(String guid) {
        return new File(folder, guid);
    }
}
