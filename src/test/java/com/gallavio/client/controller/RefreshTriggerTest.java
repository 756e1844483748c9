/*
 * Checks that a login, and a start with stored credentials, trigger a refresh that fills the local
 * folders table and the gallery plugin's table from SapiServer. The first test logs in through
 * AndroidLoginScreen's auto-login extras and waits until both items appear. It then deletes one
 * item and a folder on the server and calls StartApp.refresh. The second test starts the splash
 * screen with ann already logged in and a new item on the server. rows turns a table into sorted
 * "name in parent" strings, so every check compares whole table contents.
 */
package com.gallavio.client.controller;

import android.content.Intent;

import com.gallavio.StartApp;
import com.gallavio.android.activities.AndroidLoginScreen;
import com.gallavio.android.activities.AndroidSplashScreen;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.sapi.SapiServer;

import static com.gallavio.android.activities.AndroidEmailRequestScreenTest.waitFor;
import static com.gallavio.client.refreshable.RefreshablePluginManager.GALLERY_PLUGIN_ID;
import static com.gallavio.client.source.metadata.MediaMetadataUtils.getItemFromGuid;
import static org.junit.Assert.assertEquals;

/**
 * The refresh after login, or at a start with the user logged in, fills the device's folders and
 * items tables from the server; a later one keeps the local ids and drops what left the server.
 */
@RunWith(RobolectricTestRunner.class)
public class RefreshTriggerTest {

    private final SapiServer server = new SapiServer();
    private final Table gallery = CompositionRoot.getRefreshablePluginManager()
            .getRefreshablePlugin(GALLERY_PLUGIN_ID).getMetadataTable();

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
        // The folder is made through the app's own folder client, so before the login it already
        // exists on the server under ann's root.
        long trip = CompositionRoot.getFolderClient().createFolder("Trip", root).blockingGet().getFolder().getId();
        long photo = server.addMediaItem("ann", trip, "a.jpg", "picture", new byte[]{1}, 1000L);
        // A null server folder ends up as a null local parent, as the expected "b.jpg in null" row
        // shows.
        long other = server.addMediaItem("ann", null, "b.jpg", "picture", new byte[]{1}, 1000L);
        Robolectric.buildActivity(AndroidLoginScreen.class, new Intent()
                .putExtra(AndroidLoginScreen.EXTRA_AUTO_LOGIN_USERNAME, "ann")
                .putExtra(AndroidLoginScreen.EXTRA_AUTO_LOGIN_PASSWORD, "secret")).setup();
        // Waits until both items are in the table before checking either table.
        waitFor(() -> rows(gallery, "parent_folder_id").size() >= 2);

        Folders folders = new Folders();
        // Rows store local folder ids, not server ids, so the expected strings are built from the
        // local ids looked up here.
        Long rootId = folders.retrieveFolderFromGuid("" + root).getId();
        Long tripId = folders.retrieveFolderFromGuid("" + trip).getId();
        // Trip's parent is the root's local id and the root has none. Sorted, "Trip in …" comes
        // before "root in null" because uppercase letters order before lowercase in String
        // comparison.
        assertEquals(Arrays.asList("Trip in " + rootId, "root in null"), rows(folders.getTable(), "parent_id"));
        assertEquals(Arrays.asList("a.jpg in " + tripId, "b.jpg in null"), rows(gallery, "parent_folder_id"));

        // This is the surviving item's local key; it is kept to show the refresh updates its row
        // rather than recreating it.
        Object otherId = getItemFromGuid(other, gallery).getKey();
        CompositionRoot.getMediaClient().deleteItems(Collections.singletonList(photo)).blockingAwait();
        CompositionRoot.getFolderClient().deleteFolder(trip).blockingGet();
        // This refresh follows both deletions on the server, so it has to drop Trip and a.jpg
        // while keeping the root and b.jpg.
        StartApp.refresh();

        assertEquals(Collections.singletonList("root in null"), rows(folders.getTable(), "parent_id"));
        assertEquals(Collections.singletonList("b.jpg in null"), rows(gallery, "parent_folder_id"));
        assertEquals(otherId, getItemFromGuid(other, gallery).getKey());
    }

    @Test
    public void aStartWithTheUserLoggedInRefreshesTheTables() throws Exception {
        // Credentials are stored and no check is pending, so the splash screen starts as for a
        // logged-in user.
        StartApp.logIn(server).setCredentialsCheckPending(false);
        // The item is added only after the login, so only the refresh at start can bring it into
        // the table.
        server.addMediaItem("ann", null, "new.jpg", "picture", new byte[]{1}, 1000L);
        Robolectric.buildActivity(AndroidSplashScreen.class).setup();
        waitFor(() -> !rows(gallery, "parent_folder_id").isEmpty());

        assertEquals(Collections.singletonList("new.jpg in null"), rows(gallery, "parent_folder_id"));
    }

    /** Each row as "name in local id of its folder", sorted. */
    private static List<String> rows(Table table, String folderColumn) throws Exception {
        // A missing folder reads as "null" in the joined string, as the expected "root in null"
        // and "b.jpg in null" rows show.
        List<String> rows = new ArrayList<>();
        table.open();
        // try-with-resources closes the query result even if reading a row throws.
        try (QueryResult result = table.query()) {
            while (result.hasMoreElements()) {
                Tuple row = result.nextElement();
                rows.add(row.getStringField(row.getColIndexOrThrow("name")) + " in "
                        + row.getStringField(row.getColIndexOrThrow(folderColumn)));
            }
        }
        // Sorting makes the comparison independent of the order the query returns rows in.
        Collections.sort(rows);
        return rows;
    }
}
