package com.gallavio.client.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gallavio.sapi.client.media.IMediaClient;
import com.gallavio.sapisync.sapi.LabelSapiManager;
import com.gallavio.ui.CompositionRoot;

/**
 * Reads the pictures of label items from the server.
 */
public class LabelRemoteBitmapsProvider {

    private final IMediaClient mediaClient;

    /**
     * @param labelSapiManager the label calls of the server; the item content is read through the
     *                         media calls, which serve the items of shared labels too
     */
    public LabelRemoteBitmapsProvider(LabelSapiManager labelSapiManager) {
        this.mediaClient = CompositionRoot.getMediaClient();
    }

    /**
     * Blocks until the content is read.
     *
     * @param itemGuid  guid of the item to show
     * @param labelGuid guid of the label holding the item
     * @return the picture, or null when the content is not an image
     */
    public Bitmap getCoverBitmap(long itemGuid, String labelGuid) {
        byte[] content = mediaClient.downloadItem(itemGuid).blockingGet();
        return BitmapFactory.decodeByteArray(content, 0, content.length);
    }
}
