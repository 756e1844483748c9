package com.gallavio.util.bus;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's one message bus: a message reaches every handler registered for its class (or a
 * superclass/interface of it), in registration order.
 */
public class Bus {

    private static final Bus INSTANCE = new Bus();

    private final Map<Class<?>, List<BusMessageHandler>> handlers = new ConcurrentHashMap<>();

    public static Bus getInstance() {
        return INSTANCE;
    }

    public void registerMessageHandler(Class<?> messageClass, BusMessageHandler handler) {
        handlers.computeIfAbsent(messageClass, c -> new CopyOnWriteArrayList<>()).add(handler);
    }

    public void sendMessage(BusMessage message) {
        for (Map.Entry<Class<?>, List<BusMessageHandler>> entry : handlers.entrySet()) {
            if (entry.getKey().isInstance(message)) {
                for (BusMessageHandler handler : entry.getValue()) {
                    if (handler.runOnSeparateThread()) {
                        new Thread(() -> handler.receiveMessage(message)).start();
                    } else {
                        // One message at a time, so one that several threads send at once is
                        // handled as if sent in turn
                        synchronized (handler) {
                            handler.receiveMessage(message);
                        }
                    }
                }
            }
        }
    }
}
