/*
 * Runs the contacts sync end to end under Robolectric. A content provider registered under the
 * contacts authority serves one contact, and the scheduler is enabled. The service it starts is
 * then built and started by hand, because Robolectric only records started services. The test
 * polls the server through ContactsClient until the contact arrives, then checks that the
 * destroyed service shut down its executor. A second test drives ServiceHelper's foreground
 * bookkeeping across two start ids.
 */
package com.gallavio.contacts.job;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.gallavio.StartApp;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.contacts.ContactsSync;
import com.gallavio.util.ServiceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

import standin.sapi.SapiServer;

import static com.gallavio.android.activities.AndroidEmailRequestScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The scheduled contacts sync job starts the sync service, which sends the device's
 * contacts to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsSyncJobTest {

    private final SapiServer server = new SapiServer();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void scheduledJobSyncsDeviceContactsToServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before anything runs, so the service can query the provider
        // registered next.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registers DeviceProvider under ContactsContract.AUTHORITY, so queries on the contacts
        // URIs reach its fixed rows.
        Robolectric.setupContentProvider(DeviceProvider.class, ContactsContract.AUTHORITY);
        // Logs in against the server and returns the configuration that the client below needs.
        Configuration configuration = StartApp.logIn(server);

        ContactsSync.getInstance().scheduler().enable(app);
        // Enabling the scheduler only schedules the work; the poll waits until a service start has
        // been recorded.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        // The recorded intent has not run the service, so the test builds the service from it and
        // calls onStartCommand with flags 0 and start id 1.
        ServiceController<ContactsSyncService> service = Robolectric.buildService(ContactsSyncService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        ContactsClient client = new ContactsClient(configuration);
        List<Contact> expected = Collections.singletonList(
                new Contact("Bob", Collections.singletonList("+34 600 000 000"), Collections.emptyList()));
        // The upload runs off the test thread, so the server is polled until it holds any contact.
        waitFor(() -> !client.getContacts().isEmpty());
        // Bob with one phone number and an empty third list, built from the provider's two rows
        // that share contact id 1.
        assertEquals(expected, client.getContacts());

        // The destroyed service leaves no worker thread behind.
        service.destroy();
        // Reads the private singleThread field by reflection to check that onDestroy shut its
        // executor down.
        Field worker = ContactsSyncService.class.getDeclaredField("singleThread");
        worker.setAccessible(true);
        assertTrue(((ExecutorService) worker.get(service.get())).isShutdown());
    }

    @Test
    public void aFinishedStartKeepsTheServiceInForegroundWhileALaterStartRuns() {
        ContactsSyncService service = Robolectric.buildService(ContactsSyncService.class).create().get();
        ServiceHelper helper = ServiceHelper.Companion.createServiceHelper(service, 1, new Notification());
        // Two starts, with ids 1 and 2, are now in flight.
        helper.startForeground(1);
        helper.startForeground(2);

        // Finishing start 1 leaves start 2 open, so the service stays in the foreground; only
        // stopping start 2 removes it.
        helper.stopService(true, 1);
        assertFalse(shadowOf(service).isForegroundStopped());
        helper.stopService(true, 2);
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    /** The device's contacts provider, holding one contact. */
    public static class DeviceProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the uri, selection and order, and returns the same two rows for every query.
            // Each row holds three values, so the projection must have exactly three columns
            // (contact id, mimetype, data), or addRow throws on the length mismatch.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{1L, StructuredName.CONTENT_ITEM_TYPE, "Bob"});
            cursor.addRow(new Object[]{1L, Phone.CONTENT_ITEM_TYPE, "+34 600 000 000"});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Stores nothing and returns the given URI with id 1 appended.
            return ContentUris.withAppendedId(uri, 1);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes, like updates below, change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
