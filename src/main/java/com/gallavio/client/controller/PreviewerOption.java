package com.gallavio.client.controller;

import java.io.Serializable;

/**
 * Options of the media previewer that opens an item.
 */
public class PreviewerOption implements Serializable {

    private final boolean openedFromFolder;
    private final long parentFolderId;

    /**
     * @param openedFromFolder true when the item is opened from a folder
     * @param parentFolderId   id of the folder holding the item
     */
    public PreviewerOption(boolean openedFromFolder, long parentFolderId) {
        this.openedFromFolder = openedFromFolder;
        this.parentFolderId = parentFolderId;
    }

    public boolean isOpenedFromFolder() {
        return openedFromFolder;
    }

    public long getParentFolderId() {
        return parentFolderId;
    }
}
