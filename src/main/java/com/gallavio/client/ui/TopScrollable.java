package com.gallavio.client.ui;

/**
 * A view that can go back to its top, e.g. when its tab is selected again.
 */
public interface TopScrollable {

    void scrollToTop();
}
