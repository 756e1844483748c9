package com.gallavio.client.ui;

/**
 * An image the customization supplies, e.g. a placeholder icon.
 */
public interface Box {
}
