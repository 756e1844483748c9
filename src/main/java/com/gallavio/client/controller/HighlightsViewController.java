package com.gallavio.client.controller;

import com.gallavio.client.ui.Screen;
import com.gallavio.client.ui.view.LabelsView;

/**
 * Drives a highlights view; platform subclasses give its drawables.
 */
public abstract class HighlightsViewController {

    protected final LabelsView labelsView;
    protected final Screen screen;
    protected final IMontagePlayer montagePlayer;

    public HighlightsViewController(LabelsView labelsView, Screen screen, IMontagePlayer montagePlayer) {
        this.labelsView = labelsView;
        this.screen = screen;
        this.montagePlayer = montagePlayer;
    }

    /**
     * @return the drawable shown when there are no highlights
     */
    public abstract int getEmptyViewResourceId();

    /**
     * @return the drawable shown while the highlights load
     */
    public abstract int getLoadingViewImage();
}
