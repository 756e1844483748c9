package com.gallavio.sync;

import com.gallavio.util.bus.BusMessage;

/**
 * Bus message asking for a forced logout. LogoutHandler listens for it and logs the user out with
 * the warning that matches the cause.
 */
public class LogoutTrigger implements BusMessage {

    /**
     * Why the logout is forced; each cause hands out its own trigger.
     */
    public enum Cause {
        UserDisabled,
        UserDeleted,
        InvalidCredentials;

        public LogoutTrigger getTrigger() {
            return new LogoutTrigger(this);
        }
    }

    private final Cause cause;

    private LogoutTrigger(Cause cause) {
        this.cause = cause;
    }

    public Cause getCause() {
        return cause;
    }
}
