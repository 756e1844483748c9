package com.gallavio.android.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import co.movistar.cloud.R;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.ui.view.BackPressHandler;
import com.gallavio.folders.ui.FoldersFragment;

/**
 * Home screen after login: the folders browser, starting from the root folder.
 */
public class AndroidHomeScreen extends ScreenBasicFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acthomescreen);

        // The folders menu needs an action bar: the toolbar is it unless the theme has one
        Toolbar toolbar = findViewById(R.id.homescreen_toolbar);
        if (getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
        } else {
            toolbar.setVisibility(View.GONE);
        }

        // After a re-creation the fragment manager restores the fragment itself
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.homescreen_fragment_container, new FoldersFragment())
                    .commit();
        }
    }

    /**
     * Back goes to the parent folder first; it leaves the screen only at the root.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.homescreen_fragment_container);
        if (fragment instanceof BackPressHandler && ((BackPressHandler) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.HOME_SCREEN_ID;
    }
}
