package com.gallavio.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick items of one source (the refreshable plugin given by
 * REQUEST_REFRESHABLE_PLUGIN_ID) as the Config given by REQUEST_CONFIG says. On done the result is
 * OK with the GUIDs of the picked items in RESULT_ITEM_GUIDS; back cancels.
 */
public class AndroidPickItemsFromSource extends ScreenBasicFragmentActivity {

    private static final String TAG_LOG = "AndroidPickItemsFromSource";

    public static final String REQUEST_CONFIG = "REQUEST_CONFIG";
    public static final String REQUEST_REFRESHABLE_PLUGIN_ID = "REQUEST_REFRESHABLE_PLUGIN_ID";
    public static final String RESULT_ITEM_GUIDS = "RESULT_ITEM_GUIDS";

    /**
     * What to pick and how to answer.
     */
    public static class Config implements Serializable {
        /** Only one item can be picked. */
        public boolean isSingleItem = false;
        /** The result carries the GUIDs of the picked items. */
        public boolean returnAlsoGuids = false;
        /** Only items that are on the cloud can be picked. */
        public boolean allowOnlyOMHItems = false;
        /** Text of the done button. */
        public String doneActionMessage = "";
    }

    /** The local ids, GUIDs and names of the items listed, in the order of the list. */
    protected final List<Long> itemIds = new ArrayList<>();
    protected final List<String> itemGuids = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    protected RefreshablePlugin plugin;
    private ListView itemsList;
    private Config config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        config = (Config) getIntent().getSerializableExtra(REQUEST_CONFIG);
        if (config == null) {
            config = new Config();
        }
        int pluginId = getIntent().getIntExtra(REQUEST_REFRESHABLE_PLUGIN_ID, -1);
        plugin = Controller.getInstance().getRefreshablePluginManager().getRefreshablePlugin(pluginId);
        loadItems(pluginId);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        itemsList = new ListView(this);
        itemsList.setChoiceMode(config.isSingleItem ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        itemsList.setAdapter(new ArrayAdapter<>(this, config.isSingleItem
                ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, labels));
        layout.addView(itemsList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addActions(layout);
        setContentView(layout);
    }

    /**
     * Adds the buttons under the list: the done button.
     */
    protected void addActions(LinearLayout layout) {
        addAction(layout, config.doneActionMessage, v -> done());
    }

    protected void addAction(LinearLayout layout, CharSequence text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Reads the items of the plugin's metadata table again and lists them, none selected.
     */
    protected void reloadItems() {
        itemIds.clear();
        itemGuids.clear();
        labels.clear();
        loadItems(plugin.getId());
        itemsList.clearChoices();
        ((ArrayAdapter<?>) itemsList.getAdapter()).notifyDataSetChanged();
    }

    /**
     * @return the elements of the list given (itemIds or itemGuids) of the selected items
     */
    protected <T> List<T> getSelected(List<T> items) {
        List<T> selected = new ArrayList<>();
        SparseBooleanArray checked = itemsList.getCheckedItemPositions();
        for (int i = 0; i < items.size(); i++) {
            if (checked != null && checked.get(i)) {
                selected.add(items.get(i));
            }
        }
        return selected;
    }

    /**
     * Reads the items of the plugin's metadata table: their local ids into itemIds, their GUIDs
     * into itemGuids and what the list shows into labels.
     */
    private void loadItems(int pluginId) {
        if (plugin == null) {
            Log.error(TAG_LOG, "No source with id " + pluginId);
            return;
        }
        Table table = plugin.getMetadataTable();
        try {
            table.open();
            try {
                QueryResult items = table.query();
                try {
                    while (items.hasMoreElements()) {
                        Tuple item = items.nextElement();
                        String guid = MediaMetadataUtils.getItemGuid(item);
                        if (guid == null || (config.allowOnlyOMHItems && !MediaMetadataUtils.isOneMediaHubItem(item))) {
                            continue;
                        }
                        itemIds.add((Long) item.getKey());
                        itemGuids.add(guid);
                        labels.add(getItemName(item, guid));
                    }
                } finally {
                    items.close();
                }
            } finally {
                table.close();
            }
        } catch (IOException e) {
            Log.error(TAG_LOG, "Cannot read the items of source " + pluginId, e);
        }
    }

    /**
     * @return the item's name, or its GUID when the table keeps no name
     */
    private static String getItemName(Tuple item, String guid) {
        try {
            String name = item.getStringField(item.getColIndexOrThrow("name"));
            return name != null ? name : guid;
        } catch (RuntimeException e) {
            return guid;
        }
    }

    private void done() {
        List<String> picked = getSelected(itemGuids);
        Intent result = new Intent();
        if (config.returnAlsoGuids) {
            result.putExtra(RESULT_ITEM_GUIDS, picked.toArray(new String[0]));
        }
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.UNDEFINED_SCREEN_ID;
    }
}
