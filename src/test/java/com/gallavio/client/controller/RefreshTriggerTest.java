package com.gallavio.client.controller;

import android.content.Intent;

import com.gallavio.StartApp;
import com.gallavio.android.activities.AndroidLoginScreen;
import com.gallavio.client.source.Folders;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.ui.CompositionRoot;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.sapi.SapiServer;

import static com.gallavio.client.refreshable.RefreshablePluginManager.*;
import static com.gallavio.client.source.metadata.MediaMetadataUtils.getItemFromGuid;
import static org.junit.Assert.assertEquals;

/**
 * The refresh after login fills the device's folders and items tables from the server; a later
 * one keeps the local ids, drops what left the server and keeps the items only on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class RefreshTriggerTest {

    private final SapiServer server = new SapiServer();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginFillsTheTablesAndARefreshFollowsTheServer() throws Exception {
        CompositionRoot.getConfiguration().setServerUri(server.start());
        server.addUser("ann", "secret");
        server.acceptTerms("ann");
        CompositionRoot.getConfiguration().getCredentialsProvider().updateBasicCredentials("ann", "secret");
        long root = server.getRootFolderId("ann");
        long trip = CompositionRoot.getFolderClient().createFolder("Trip", root).blockingGet().getFolder().getId();
        long photo = server.addMediaItem("ann", trip, "a.jpg", "picture", new byte[]{1}, 1000L);
        long other = server.addMediaItem("ann", null, "b.jpg", "picture", new byte[]{1}, 1000L);
        server.addMediaItem("ann", trip, "song.mp3", "audio", new byte[]{1}, 1000L);
        Intent login = new Intent(RuntimeEnvironment.getApplication(), AndroidLoginScreen.class)
                .putExtra(AndroidLoginScreen.EXTRA_AUTO_LOGIN_USERNAME, "ann")
                .putExtra(AndroidLoginScreen.EXTRA_AUTO_LOGIN_PASSWORD, "secret");
        Robolectric.buildActivity(AndroidLoginScreen.class, login).setup();
        for (int i = 0; i < 200 && rows(MUSIC_PLUGIN_ID).isEmpty(); i++) {
            Thread.sleep(25);
        }

        Folders folders = new Folders();
        Long rootId = folders.retrieveFolderFromGuid("" + root).getId();
        Long tripId = folders.retrieveFolderFromGuid("" + trip).getId();
        assertEquals(Arrays.asList("Trip in " + rootId, "root in null"), rows(folders.getTable(), "parent_id"));
        assertEquals(Arrays.asList("a.jpg in " + tripId, "b.jpg in null"), rows(GALLERY_PLUGIN_ID));
        assertEquals(Collections.singletonList("song.mp3 in " + tripId), rows(MUSIC_PLUGIN_ID));

        Table gallery = table(GALLERY_PLUGIN_ID);
        Object otherId = getItemFromGuid(other, gallery).getKey();
        Tuple local = gallery.createNewRow();
        local.setField(gallery.getColIndexOrThrow("name"), "c.jpg");
        gallery.insert(local);
        CompositionRoot.getMediaClient().deleteItems(Collections.singletonList(photo)).blockingAwait();
        CompositionRoot.getFolderClient().deleteFolder(trip).blockingGet();
        StartApp.refresh();

        assertEquals(Collections.singletonList("root in null"), rows(folders.getTable(), "parent_id"));
        assertEquals(Arrays.asList("b.jpg in null", "c.jpg in null"), rows(GALLERY_PLUGIN_ID));
        assertEquals(otherId, getItemFromGuid(other, gallery).getKey());
        assertEquals(Collections.singletonList("song.mp3 in null"), rows(MUSIC_PLUGIN_ID));
    }

    private static Table table(int pluginId) {
        return CompositionRoot.getRefreshablePluginManager().getRefreshablePlugin(pluginId).getMetadataTable();
    }

    private static List<String> rows(int pluginId) throws Exception {
        return rows(table(pluginId), "parent_folder_id");
    }

    /** Each row as "name in local id of its folder", sorted. */
    private static List<String> rows(Table table, String folderColumn) throws Exception {
        int parent = table.getColIndexOrThrow(folderColumn);
        List<String> rows = new ArrayList<>();
        table.open();
        try (QueryResult result = table.query()) {
            while (result.hasMoreElements()) {
                Tuple row = result.nextElement();
                rows.add(row.getStringField(row.getColIndexOrThrow("name")) + " in " + row.getStringField(parent));
            }
        }
        Collections.sort(rows);
        return rows;
    }
}
