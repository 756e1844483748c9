package com.gallavio.client.controller;

/**
 * Main screen of the application, made of widgets.
 */
public class MainScreenController {

    /**
     * The widgets the main screen can open on.
     */
    public enum WidgetId {
        FOLDERS_WIDGET,
        HIGHLIGHT_WIDGET
    }
}
