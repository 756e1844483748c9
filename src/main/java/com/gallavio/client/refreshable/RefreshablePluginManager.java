package com.gallavio.client.refreshable;

import com.gallavio.client.controller.Controller;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the refreshable plugins of the app, one per source of items, by id.
 */
public class RefreshablePluginManager {

    public static final int GALLERY_PLUGIN_ID = 2048;
    public static final int FILES_PLUGIN_ID = 256;
    public static final int MUSIC_PLUGIN_ID = 512;

    private final Map<Integer, RefreshablePlugin> plugins = new LinkedHashMap<>();

    public RefreshablePluginManager(Controller controller) {
        add(new RefreshablePlugin(GALLERY_PLUGIN_ID, "gallery"));
        add(new RefreshablePlugin(FILES_PLUGIN_ID, "files"));
        add(new RefreshablePlugin(MUSIC_PLUGIN_ID, "music"));
    }

    private void add(RefreshablePlugin plugin) {
        plugins.put(plugin.getId(), plugin);
    }

    /**
     * @throws IllegalArgumentException when no plugin has this id
     */
    public RefreshablePlugin getRefreshablePlugin(int id) {
        RefreshablePlugin plugin = plugins.get(id);
        if (plugin == null) {
            throw new IllegalArgumentException("No refreshable plugin with id " + id);
        }
        return plugin;
    }

    /**
     * @return the plugin of the source of items with this id (gallery, files or music)
     */
    public RefreshablePlugin getSourcePlugin(int id) {
        return getRefreshablePlugin(id);
    }

    /**
     * @throws UnsupportedOperationException always: this program holds no family hub, so there is
     *         no plugin for its items
     */
    public RefreshablePlugin getFamilyPlugin() {
        throw new UnsupportedOperationException("No family hub in this program");
    }
}
