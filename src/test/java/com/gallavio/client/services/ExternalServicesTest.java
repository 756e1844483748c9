/*
 * Tests the external services cache through the Controller's ExternalServices instance, which is
 * backed by the app's SQLite database. The first test saves services parsed from JSON, then reads
 * them back by name and as a list sorted by display name. It then saves one again to check the
 * update path and the save listener's arguments, and finally resets the cache. The second test
 * drops the available column from the raw table and inserts a row. It then runs the upgrader and
 * checks that the row survives, is marked available, and can be saved again.
 */
package com.gallavio.client.services;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.upgrade.easy.AddAvailableColumnToExternalServicesUpgrader;
import com.gallavio.client.upgrade.easy.EasyUpgradersController.FeatureUpgrade;
import com.gallavio.platform.PlatformFactory;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The external services cache of My Connections, on the app's SQLite table.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalServicesTest {

    /**
     * Builds a Service from a JSON literal with Gson; the unquoted keys and single-quoted strings
     * rely on Gson's lenient parsing in fromJson.
     */
    private static Service service(String json) {
        return new Gson().fromJson(json, Service.class);
    }

    /**
     * Keeps the list order, so an assertion on the result also checks the order that
     * getAllServices returns.
     */
    private static List<String> displayNames(List<Service> services) {
        List<String> names = new ArrayList<>();
        for (Service s : services) {
            names.add(s.getDisplayName());
        }
        return names;
    }

    @Test
    public void savedServicesAreReadBackByNameInDisplayNameOrderAndResavingUpdatesTheRow() {
        ExternalServices services = Controller.getInstance().getExternalServices();
        List<Service[]> saved = new ArrayList<>();
        // Records every callback in call order, so the count and the new and old pairs can be
        // checked after all four saves.
        services.setSaveServiceListener((newService, oldService) -> saved.add(new Service[] {newService, oldService}));

        services.saveService(service("{name:'gmail',display_name:'Gmail'}"), false);
        // Sets every optional field, including a nested album, a list and a long date, so the
        // reads below check that each one round-trips through the table.
        services.saveService(service("{name:'facebook',display_name:'Facebook',authorized:true,"
                + "available:false,has_albums:true,item_privacy_types:['friends','public'],"
                + "last_used_album:{id:'7',name:'Trip',privacy:'public'},last_import_date:1700000000000}"), false);
        services.saveService(service("{name:'dropbox',display_name:'Dropbox'}"), false);

        Service facebook = services.getService("facebook");
        assertEquals("Facebook", facebook.getDisplayName());
        assertTrue(facebook.getIsAuthorized());
        assertFalse(facebook.isAvailable());
        assertTrue(facebook.getHasAlbums());
        assertEquals(Arrays.asList("friends", "public"), facebook.getItemPrivacyTypes());
        assertEquals("Trip", facebook.getLastUsedAlbum().getName());
        assertEquals(1700000000000L, facebook.getLastImportDate());
        assertNull(services.getService("instagram"));
        // Rows come back sorted by display name, not in the order they were saved (gmail,
        // facebook, dropbox).
        assertEquals(Arrays.asList("Dropbox", "Facebook", "Gmail"), displayNames(services.getAllServices()));

        // Same name as the first save, so this updates the gmail row rather than adding a fourth;
        // the new display name moves it to the end of the sort.
        Service renamed = service("{name:'gmail',display_name:'Mail',authorized:true}");
        services.saveService(renamed, false);
        assertEquals(Arrays.asList("Dropbox", "Facebook", "Mail"), displayNames(services.getAllServices()));
        assertTrue(services.getService("gmail").getIsAuthorized());

        // The listener gets no old service for a new row, and the row as it was for an update.
        assertEquals(4, saved.size());
        // The saves were gmail, facebook, dropbox, then the gmail update, so entry 0 is a plain
        // insert and entry 3 is the update.
        assertNull(saved.get(0)[1]);
        // The listener receives the very instance passed to saveService, while the old service is
        // read from the row and still carries the previous name.
        assertSame(renamed, saved.get(3)[0]);
        assertEquals("Gmail", saved.get(3)[1].getDisplayName());

        // After reset, both the list and the lookup by name come back empty.
        services.reset();
        assertTrue(services.getAllServices().isEmpty());
        assertNull(services.getService("facebook"));
    }

    @Test
    public void availableColumnUpgradeKeepsRowsOfATableWithoutItAndMarksThemAvailable() {
        // At start the upgrade ran on the fresh table, which already had the column.
        assertTrue(Controller.getInstance().getConfiguration()
                .isFeatureUpgradeCompleted(FeatureUpgrade.EXTERNAL_SERVICES_AVAILABLE_COLUMN));
        // The same instance also reads the table after it is altered and upgraded below.
        ExternalServices services = Controller.getInstance().getExternalServices();

        // The table as an older version of the app left it: no "available" column, one service.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("storage.db", Context.MODE_PRIVATE, null);
        // Raw SQL on the database file the app uses; the handle is closed in finally even if a
        // statement fails.
        try {
            db.execSQL("ALTER TABLE external_services4 DROP COLUMN available");
            // authorized is stored as the integer 1, which getIsAuthorized reads back below as
            // true.
            db.execSQL("INSERT INTO external_services4 (name, display_name, authorized) VALUES ('dropbox', 'Dropbox', 1)");
        } finally {
            db.close();
        }

        // The app starts again on that table.
        PlatformFactory.setContext(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            // Returns the wrapper itself, so platform code asking for the application context gets
            // this wrapper rather than the application.
            @Override
            public Context getApplicationContext() {
                return this;
            }
        });
        // upgrade reports success, and the row added without the column comes back below with its
        // other values intact and available set to true.
        assertTrue(new AddAvailableColumnToExternalServicesUpgrader().upgrade());

        Service dropbox = services.getService("dropbox");
        assertEquals("Dropbox", dropbox.getDisplayName());
        assertTrue(dropbox.getIsAuthorized());
        assertTrue(dropbox.isAvailable());

        // Once upgraded, the column is writable again: saving false for an existing name updates
        // it.
        services.saveService(service("{name:'dropbox',display_name:'Dropbox',available:false}"), false);
        assertFalse(services.getService("dropbox").isAvailable());
    }
}
