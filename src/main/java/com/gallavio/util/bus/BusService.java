/*
 * Forwards sends and handler registrations to the single Bus instance, so callers need not hold a
 * reference to it.
 */
package com.gallavio.util.bus;

/**
 * Static access to {@link Bus#getInstance()}.
 */
public class BusService {

    public static void sendMessage(BusMessage message) {
        Bus.getInstance().sendMessage(message);
    }

    public static void registerMessageHandler(Class<?> messageClass, BusMessageHandler handler) {
        Bus.getInstance().registerMessageHandler(messageClass, handler);
    }
}
