package com.gallavio.client.ui;

/**
 * A part of a screen that can open other screens.
 */
public interface Widget {
}
