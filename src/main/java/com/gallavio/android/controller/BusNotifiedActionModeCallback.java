package com.gallavio.android.controller;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.gallavio.util.bus.BusMessage;
import com.gallavio.util.bus.BusService;

/**
 * Action mode callback that tells the bus when an action mode starts and ends. Subclasses
 * override the methods they need and call super.
 */
public class BusNotifiedActionModeCallback implements ActionMode.Callback {

    /**
     * Sent on the bus when an action mode starts (started true) and when it ends.
     */
    public static class ActionModeMessage implements BusMessage {

        private final boolean started;

        public ActionModeMessage(boolean started) {
            this.started = started;
        }

        public boolean isStarted() {
            return started;
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        BusService.sendMessage(new ActionModeMessage(true));
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        BusService.sendMessage(new ActionModeMessage(false));
    }
}
