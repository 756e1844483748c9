/*
 * Builds a DeleteDialogController on a freshly set-up home screen for two rows of the gallery
 * plugin's metadata table. One row holds a server GUID and the other only a local path. answer
 * waits for the confirm dialog and presses a button, and the callback passed to promptItemDeletion
 * counts confirmations. The test cancels first and checks that nothing changed, then confirms. It
 * then polls until the local row is gone and expects the cloud item in the server trash.
 */
package com.gallavio.client.controller;

import android.content.DialogInterface;

import com.gallavio.android.activities.AndroidHomeScreen;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.refreshable.RefreshablePluginManager;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.sapisync.sapi.SapiStore;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.ui.CompositionRoot;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import standin.sapi.SapiServer;

import static com.gallavio.client.source.metadata.MediaMetadataUtils.*;
import static org.junit.Assert.*;

/**
 * The confirm dialog before deleting items; on confirm only, a cloud item goes to the server
 * trash and every item leaves the plugin's table.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteDialogControllerTest {

    private final SapiServer server = new SapiServer();
    /**
     * The plugin and table are shared by both answer calls, so the rows inserted once stay in
     * place for the cancel and then the confirm.
     */
    private final RefreshablePlugin plugin = CompositionRoot.getRefreshablePluginManager()
            .getRefreshablePlugin(RefreshablePluginManager.GALLERY_PLUGIN_ID);
    private final Table table = plugin.getMetadataTable();
    /**
     * Counts calls of the confirm callback: it must stay 0 after the cancel and become 1 after the
     * confirm.
     */
    private final AtomicInteger confirmed = new AtomicInteger();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void cancelKeepsTheItemsAndConfirmTrashesTheCloudOneAndDropsBothRows() throws Exception {
        CompositionRoot.getConfiguration().setServerUri(server.start());
        server.addUser("ann", "secret");
        // Ann's credentials go into the configuration so the app's trash request is made as her.
        CompositionRoot.getConfiguration().getCredentialsProvider().updateBasicCredentials("ann", "secret");
        SapiStore.getInstance().reset();
        // The id the server gives the item becomes the GUID column value of the cloud row.
        long guid = server.addMediaItem("ann", null, "a.jpg", "picture", new byte[]{1}, 1000L);
        long cloud = insert(GUID, "" + guid);
        long local = insert(ITEM_PATH, "file:///sdcard/b.jpg");
        Vector<Long> ids = new Vector<>(Arrays.asList(cloud, local));

        answer(ids, DialogInterface.BUTTON_NEGATIVE);
        // A fixed 300 ms wait gives any background deletion time to run before the checks that
        // nothing happened.
        Thread.sleep(300);
        assertEquals(0, confirmed.get());
        assertFalse(server.isItemTrashed(guid));
        assertNotNull(retrieveItemTuple(local, table));

        answer(ids, DialogInterface.BUTTON_POSITIVE);
        // Polls up to 200 times at 20 ms, about 4 s, until the local row is deleted, then checks
        // everything else.
        for (int i = 0; i < 200 && retrieveItemTuple(local, table) != null; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, confirmed.get());
        assertTrue(server.isItemTrashed(guid));
        assertNull(retrieveItemTuple(cloud, table));
        assertNull(retrieveItemTuple(local, table));
    }

    /** Prompts on the home screen and presses the button of the dialog shown. */
    private void answer(Vector<Long> ids, int button) throws Exception {
        // Each call prompts on a new home screen.
        AndroidHomeScreen screen = Robolectric.buildActivity(AndroidHomeScreen.class).setup().get();
        // Clears the recorded dialog so the wait below sees only the one this prompt shows, not
        // the dialog left from the previous call.
        ShadowAlertDialog.reset();
        new DeleteDialogController(ids, plugin, screen, Controller.getInstance(), PlatformFactory.getDialogManager())
                .promptItemDeletion(confirmed::incrementAndGet);
        // Same 200 × 20 ms bound; the main looper is idled so a dialog posted to it gets shown.
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sets just the one column, inserts the row and returns the key the row holds after the
     * insert; finally closes the table even when the insert throws.
     */
    private long insert(String column, String value) throws Exception {
        table.open();
        try {
            Tuple row = table.createNewRow();
            row.setField(row.getColIndexOrThrow(column), value);
            table.insert(row);
            return (Long) row.getKey();
        } finally {
            table.close();
        }
    }
}
