package com.gallavio.sapisync.sapi;

/**
 * Keeps the SAPI session opened by the last login, shared by every SAPI call of the app.
 */
public class SapiStore {

    private static final SapiStore instance = new SapiStore();

    private String sessionId;
    private String userId;

    public static SapiStore getInstance() {
        return instance;
    }

    /**
     * @return the session id, or null when no login has been done since the last reset
     */
    public synchronized String getSessionId() {
        return sessionId;
    }

    /**
     * @return the id of the user the session belongs to, or null
     */
    public synchronized String getUserId() {
        return userId;
    }

    public synchronized void setSession(String sessionId, String userId) {
        this.sessionId = sessionId;
        this.userId = userId;
    }

    /**
     * Forgets the session: the next call logs in again.
     */
    public synchronized void reset() {
        sessionId = null;
        userId = null;
    }
}
