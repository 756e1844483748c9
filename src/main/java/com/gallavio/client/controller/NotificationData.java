package com.gallavio.client.controller;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.annotation.Nullable;

/**
 * What a live notification shows and what it opens when clicked. The DisplayManager turns it
 * into a platform notification.
 */
public class NotificationData {

    private final int id;
    private final int severity;
    private final String ticker;
    private final String title;
    private final String message;
    private final Vector<Controller.ScreenID> initTabs;

    private boolean persistent;
    private boolean makeSound;
    private Bitmap bitmapPreview;
    private Class activityClass;
    private final Map<String, Serializable> extras = new HashMap<>();

    private NotificationData(int id, int severity, String ticker, String title, String message,
                             Vector<Controller.ScreenID> initTabs) {
        this.id = id;
        this.severity = severity;
        this.ticker = ticker;
        this.title = title;
        this.message = message;
        this.initTabs = initTabs;
    }

    public static class Factory {

        /**
         * @param id       notification id; a later notification with the same id replaces it
         * @param severity 0 for an information, 1 for a warning about the account
         * @param initTabs screens to open on click, in order; null for the default one
         * @deprecated kept for the existing callers
         */
        @Deprecated
        public static NotificationData create(int id, int severity, String ticker, String title,
                                              String message,
                                              @Nullable Vector<Controller.ScreenID> initTabs) {
            return new NotificationData(id, severity, ticker, title, message, initTabs);
        }
    }

    public NotificationData setPersistent(boolean persistent) {
        this.persistent = persistent;
        return this;
    }

    public NotificationData setMakeSound(boolean makeSound) {
        this.makeSound = makeSound;
        return this;
    }

    public NotificationData setBitmapPreview(@Nullable Bitmap bitmapPreview) {
        this.bitmapPreview = bitmapPreview;
        return this;
    }

    public NotificationData setExtra(String key, Serializable value) {
        extras.put(key, value);
        return this;
    }

    /**
     * The activity opened on click instead of the initTabs screens.
     */
    public NotificationData setActivityClass(Class activityClass) {
        this.activityClass = activityClass;
        return this;
    }

    public int getId() {
        return id;
    }

    public int getSeverity() {
        return severity;
    }

    public String getTicker() {
        return ticker;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    @Nullable
    public Vector<Controller.ScreenID> getInitTabs() {
        return initTabs;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public boolean isMakeSound() {
        return makeSound;
    }

    @Nullable
    public Bitmap getBitmapPreview() {
        return bitmapPreview;
    }

    @Nullable
    public Class getActivityClass() {
        return activityClass;
    }

    public Map<String, Serializable> getExtras() {
        return extras;
    }
}
