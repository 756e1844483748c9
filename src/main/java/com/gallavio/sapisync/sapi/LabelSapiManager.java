package com.gallavio.sapisync.sapi;

import com.gallavio.sapisync.SapiException;
import com.gallavio.sapisync.SapiSyncHandler;

import java.util.Collections;

/**
 * SAPI calls about labels' items, such as fetching the picture shown for a shared label.
 */
public class LabelSapiManager {

    private final SapiHandler sapiHandler;

    /**
     * The SapiSyncHandler is not needed for these calls: the session comes from SapiStore.
     */
    public LabelSapiManager(SapiHandler sapiHandler, SapiSyncHandler sapiSyncHandler) {
        this.sapiHandler = sapiHandler;
    }

    /**
     * @return the content of the item with the given guid
     */
    public byte[] downloadItem(long itemGuid) throws SapiException {
        return sapiHandler.download("media/content",
                Collections.singletonMap("id", String.valueOf(itemGuid)));
    }
}
