package com.gallavio.client.source;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.sapisync.SapiException;
import com.gallavio.sapisync.sapi.SapiHandler;

import java.util.Collections;

/**
 * Fetches the content of items from the server.
 */
public class SapiRemoteItemsRetriever {

    /**
     * @return the bytes of the item with this server id
     * @throws SapiException when the server cannot be reached or refuses the request
     */
    public byte[] retrieveItemContent(Configuration configuration, String guid) throws SapiException {
        return new SapiHandler(configuration).download("media/content", Collections.singletonMap("id", guid));
    }
}
