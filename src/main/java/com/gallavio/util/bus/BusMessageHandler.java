package com.gallavio.util.bus;

public interface BusMessageHandler {

    void receiveMessage(BusMessage message);

    /**
     * True to get messages on a new thread, false to get them on the sender's thread,
     * one at a time.
     */
    boolean runOnSeparateThread();
}
