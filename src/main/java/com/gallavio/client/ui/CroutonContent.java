package com.gallavio.client.ui;

/**
 * A short message shown over the top of a screen.
 */
public class CroutonContent {

    public enum CroutonCategory {
        ERROR_NOTIFICATION
    }

    private final String message;
    private final CroutonCategory category;

    public CroutonContent(String message, CroutonCategory category) {
        this.message = message;
        this.category = category;
    }

    public String getMessage() {
        return message;
    }

    public CroutonCategory getCategory() {
        return category;
    }
}
