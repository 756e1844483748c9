package com.gallavio.client.transfer;

/**
 * Moves pending items between the device and the server. TransferService runs one pass for each
 * start command it receives, one pass at a time.
 */
public interface TransferEngine {

    /**
     * Runs one transfer pass on the calling thread.
     *
     * @return true when every pending transfer went through
     */
    boolean transfer();
}
