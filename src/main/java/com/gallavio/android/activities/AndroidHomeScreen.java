package com.gallavio.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import co.movistar.cloud.R;

import com.gallavio.android.MainApplication;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.refreshable.RefreshablePluginManager;
import com.gallavio.client.ui.view.BackPressHandler;
import com.gallavio.folders.ui.FoldersFragment;
import com.gallavio.ui.CompositionRoot;

import java.util.Collections;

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
     * The folders fragment clears the menu when it creates its own, so the home items are added
     * here, once per menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu.findItem(R.id.menuid_whatsapp_backup) == null) {
            getMenuInflater().inflate(R.menu.menu_home, menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuid_whatsapp_backup) {
            CompositionRoot.getNavigationManager().startActivity(this, new Intent(this, AndroidWhatsAppScreen.class));
            return true;
        }
        if (item.getItemId() == R.id.menuid_my_connections) {
            Controller.getInstance().getDisplayManager().showScreen(Controller.ScreenID.MY_CONNECTIONS_SCREEN_ID,
                    Collections.<String, Object>singletonMap("MY_CONNECTIONS", "FROM_SIDEMENU"));
            return true;
        }
        int sourcePluginId = item.getItemId() == R.id.menuid_source_gallery ? RefreshablePluginManager.GALLERY_PLUGIN_ID
                : item.getItemId() == R.id.menuid_source_files ? RefreshablePluginManager.FILES_PLUGIN_ID
                : item.getItemId() == R.id.menuid_source_music ? RefreshablePluginManager.MUSIC_PLUGIN_ID : -1;
        if (sourcePluginId != -1) {
            CompositionRoot.getNavigationManager().startActivity(this, new Intent(this, AndroidSourceFilteredView.class)
                    .putExtra(AndroidPickItemsFromSource.REQUEST_REFRESHABLE_PLUGIN_ID, sourcePluginId));
            return true;
        }
        if (item.getItemId() == R.id.menuid_logout) {
            ((MainApplication) getApplication()).getLogoutHandler().logoutAccountSettingScreen();
            return true;
        }
        return super.onOptionsItemSelected(item);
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
