package com.gallavio.util.bus;

/**
 * Marks what can travel on the {@link Bus}.
 */
public interface BusMessage {
}
