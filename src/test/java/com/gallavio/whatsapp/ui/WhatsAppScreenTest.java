/*
 * Opens AndroidWhatsAppScreen under Robolectric against the local SapiServer after writing a
 * msgstore file into WhatsApp/Databases under external storage, then polls the screen's text views
 * for the native backup date and the backup and restore results. Between backup and restore it
 * checks that the server holds one chats entry and deletes the local file, so the restore must
 * bring it back with its content.
 */
package com.gallavio.whatsapp.ui;

import android.os.Environment;
import android.widget.TextView;

import co.movistar.cloud.R;

import com.gallavio.StartApp;
import com.gallavio.android.activities.AndroidWhatsAppScreen;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.whatsapp.WhatsAppBackupClient;
import com.gallavio.whatsapp.backup.WhatsAppBackupUploader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Date;

import standin.sapi.SapiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** WhatsApp backup from its screen: native backup date, backup, restore of the deleted database. */
@RunWith(RobolectricTestRunner.class)
public class WhatsAppScreenTest {

    private static final long MODIFIED = 1714608000000L;

    private final SapiServer server = new SapiServer();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheNativeBackupDateBacksUpAndRestores() throws Exception {
        Configuration configuration = StartApp.logIn(server);
        // The screen looks for WhatsApp data under external storage, so the file goes there rather
        // than into a temporary folder.
        File database = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Databases/msgstore.db.crypt14");
        database.getParentFile().mkdirs();
        Files.write(database.toPath(), "chats".getBytes());
        database.setLastModified(MODIFIED);

        // setup takes the activity through create, start and resume, so the screen starts loading
        // without further calls.
        AndroidWhatsAppScreen screen = Robolectric.buildActivity(AndroidWhatsAppScreen.class).setup().get();
        TextView result = screen.findViewById(R.id.whatsapp_result);
        eventually("Latest native backup: " + DateFormat.getDateTimeInstance().format(new Date(MODIFIED)),
                screen.findViewById(R.id.whatsapp_native_backup_date));

        screen.findViewById(R.id.whatsapp_backup).performClick();
        eventually("Backup completed", result);
        assertEquals(1, new WhatsAppBackupClient(configuration).list().stream()
                .filter(entry -> WhatsAppBackupUploader.TYPE_CHATS.equals(entry.getType())).count());

        assertTrue(database.delete());
        screen.findViewById(R.id.whatsapp_restore).performClick();
        eventually("Restore completed", result);
        assertEquals("chats", new String(Files.readAllBytes(database.toPath())));
    }

    /**
     * Polls up to 1000 times 10 ms apart, about 10 s, idling the main looper so posted UI updates
     * land, then asserts once so a timeout reports the last text seen.
     */
    private static void eventually(String expected, TextView view) throws InterruptedException {
        for (int wait = 0; wait < 1000 && !expected.equals(view.getText().toString()); wait++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(expected, view.getText().toString());
    }
}
