/*
 * Subclass of HighlightsViewController that passes its three constructor arguments unchanged to
 * the superclass. It answers the empty-view and loading-view queries with fixed drawable ids from
 * the app's generated R class.
 */
package com.gallavio.client.controller;

import co.movistar.cloud.R;

import com.gallavio.client.ui.Screen;
import com.gallavio.client.ui.view.LabelsView;

/**
 * Supplies the Android drawables for the highlights view.
 */
public class AndroidHighlightsViewController extends HighlightsViewController {

    public AndroidHighlightsViewController(LabelsView labelsView, Screen screen, IMontagePlayer montagePlayer) {
        super(labelsView, screen, montagePlayer);
    }

    @Override
    public int getEmptyViewResourceId() {
        return R.drawable.highlights_empty;
    }

    @Override
    public int getLoadingViewImage() {
        return R.drawable.highlights_loading;
    }
}
