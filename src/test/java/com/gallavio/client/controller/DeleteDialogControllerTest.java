package com.gallavio.client.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.gallavio.android.activities.AndroidHomeScreen;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.refreshable.RefreshablePluginManager;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J10: the confirm dialog before deleting items; a cloud item goes to the server trash and every
 * item leaves the plugin's table only once the user confirms.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteDialogControllerTest {

    private final SapiServer server = new SapiServer();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void cancelKeepsTheItemsAndConfirmTrashesTheCloudOneAndDropsBothRows() throws Exception {
        CompositionRoot.getConfiguration().setServerUri(server.start());
        server.addUser("ann", "secret");
        CompositionRoot.getConfiguration().getCredentialsProvider().updateBasicCredentials("ann", "secret");
        SapiStore.getInstance().reset();
        long guid = server.addMediaItem("ann", null, "a.jpg", "picture", new byte[]{1}, 1000L);
        Table table = CompositionRoot.getRefreshablePluginManager()
                .getRefreshablePlugin(RefreshablePluginManager.GALLERY_PLUGIN_ID).getMetadataTable();
        long cloud = insert(table, MediaMetadataUtils.GUID, "" + guid);
        long local = insert(table, MediaMetadataUtils.ITEM_PATH, "file:///sdcard/b.jpg");
        Vector<Long> ids = new Vector<>(Arrays.asList(cloud, local));
        AndroidHomeScreen screen = Robolectric.buildActivity(AndroidHomeScreen.class).setup().get();
        AtomicInteger confirmed = new AtomicInteger();

        prompt(screen, ids, confirmed).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        Thread.sleep(300);
        assertEquals(0, confirmed.get());
        assertFalse(server.isItemTrashed(guid));
        assertTrue(MediaMetadataUtils.retrieveItemTuple(local, table) != null);

        AlertDialog dialog = prompt(screen, ids, confirmed);
        assertEquals(Controller.getInstance().getLocalization().getLanguage("open_item_delete_title"),
                shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 200 && MediaMetadataUtils.retrieveItemTuple(local, table) != null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(1, confirmed.get());
        assertTrue(server.isItemTrashed(guid));
        assertNull(MediaMetadataUtils.retrieveItemTuple(cloud, table));
        assertNull(MediaMetadataUtils.retrieveItemTuple(local, table));
    }

    private static AlertDialog prompt(AndroidHomeScreen screen, Vector<Long> ids, AtomicInteger confirmed)
            throws Exception {
        ShadowAlertDialog.reset();
        RefreshablePlugin plugin = CompositionRoot.getRefreshablePluginManager()
                .getRefreshablePlugin(RefreshablePluginManager.GALLERY_PLUGIN_ID);
        new DeleteDialogController(ids, plugin, screen, Controller.getInstance(), PlatformFactory.getDialogManager())
                .promptItemDeletion(confirmed::incrementAndGet);
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static long insert(Table table, String column, String value) throws Exception {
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
