package com.gallavio.client.ui.view;

/**
 * A view listing labels, such as the highlights.
 */
public interface LabelsView {
}
