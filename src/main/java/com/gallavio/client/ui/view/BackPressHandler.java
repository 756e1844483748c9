package com.gallavio.client.ui.view;

/**
 * A view that handles the back key before its screen does.
 */
public interface BackPressHandler {

    /**
     * @return true if the view handled the back press
     */
    boolean onBackPressed();
}
