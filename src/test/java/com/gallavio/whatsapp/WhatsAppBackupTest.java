/*
 * Builds WhatsApp-style folders in a JUnit temporary folder, backs them up through
 * WhatsAppBackupEngine to the local SapiServer and restores them into a second folder through
 * WhatsAppRestoreEngine. The backup engine joins an old-backup handler, a chats engine with a zip
 * handler over the device and work folders, an import handler and an uploader. The restore side
 * pairs a chats engine (downloader, verifier, zip handler) with a media engine that reads the
 * client directly. latestNativeBackup runs ReadLastModificationDateFunction and pumps the main
 * looper until it emits.
 */
package com.gallavio.whatsapp;

import com.gallavio.StartApp;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.storage.Tuple;
import com.gallavio.ui.CompositionRoot;
import com.gallavio.whatsapp.backup.BackupResultState;
import com.gallavio.whatsapp.backup.WhatsAppBackupEngine;
import com.gallavio.whatsapp.backup.WhatsAppBackupUploader;
import com.gallavio.whatsapp.backup.WhatsAppChatsBackupEngine;
import com.gallavio.whatsapp.backup.WhatsAppImportHandler;
import com.gallavio.whatsapp.restore.RestoreResultState;
import com.gallavio.whatsapp.restore.WhatsAppChatsRestoreEngine;
import com.gallavio.whatsapp.restore.WhatsAppMediaRestoreEngine;
import com.gallavio.whatsapp.restore.WhatsAppRestoreEngine;
import com.gallavio.whatsapp.ui.ReadLastModificationDateFunction;
import com.gallavio.whatsapp.ui.WhatsAppViewIntent;
import com.gallavio.whatsapp.ui.WhatsAppViewState;
import com.gallavio.whatsapp.util.WhatsAppBackupDownloader;
import com.gallavio.whatsapp.util.WhatsAppBackupVerifier;
import com.gallavio.whatsapp.util.WhatsAppOldBackupHandler;
import com.gallavio.whatsapp.util.WhatsAppZipHandler;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.observers.TestObserver;
import standin.sapi.SapiServer;

import static org.junit.Assert.assertEquals;

/**
 * WhatsApp chats and media backed up to the server and restored into another WhatsApp
 * folder, whose other databases stay; the latest native backup date, the backup's after a
 * restore; nothing to back up without databases.
 */
@RunWith(RobolectricTestRunner.class)
public class WhatsAppBackupTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final SapiServer server = new SapiServer();

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Parent folders are made first because names such as WhatsApp Images/IMG-1.jpg hold a
     * subfolder; the time is set after writing, which would otherwise overwrite it.
     */
    private static void write(File folder, String name, String content, long modified) throws Exception {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes());
        file.setLastModified(modified);
    }

    private static String read(File folder, String name) throws Exception {
        return new String(Files.readAllBytes(new File(folder, name).toPath()));
    }

    /**
     * Polls up to 200 times 10 ms apart, about 2 s, idling the main looper each round so work
     * posted there runs, and returns the first emitted state; if none came, get(0) throws
     * IndexOutOfBoundsException.
     */
    private static WhatsAppViewState latestNativeBackup(WhatsAppFileSystemInfo folder) throws Exception {
        TestObserver<WhatsAppViewState> states = new ReadLastModificationDateFunction(() -> folder)
                .apply(WhatsAppViewIntent.ReadLastModificationDate.INSTANCE).test();
        for (int wait = 0; wait < 200 && states.valueCount() == 0; wait++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return states.values().get(0);
    }

    /**
     * Both tests share this wiring, so only the device folder, the client and the work folder
     * differ.
     */
    private static WhatsAppBackupEngine backupEngine(WhatsAppFileSystemInfo device, WhatsAppBackupClient client, File work) {
        return new WhatsAppBackupEngine(device, new WhatsAppOldBackupHandler(client, work),
                new WhatsAppChatsBackupEngine(device, new WhatsAppZipHandler(device, work)),
                new WhatsAppImportHandler(), new WhatsAppBackupUploader(client));
    }

    @Test
    public void chatsAndMediaBackedUpAreRestoredIntoAnEmptyFolder() throws Exception {
        Configuration configuration = StartApp.logIn(server);
        WhatsAppBackupClient client = new WhatsAppBackupClient(configuration);

        WhatsAppFileSystemInfo device = new WhatsAppFileSystemInfo(tmp.newFolder("WhatsApp"));
        File work = tmp.newFolder("work");
        // The three database times rise by 86,400,000 ms, one day, from the dated msgstore file to
        // msgstore.db.crypt14 to wa.db.
        write(device.getDatabaseFolder(), "msgstore-2024-05-01.1.db.crypt14", "older chats", 1714521600000L);
        write(device.getDatabaseFolder(), "msgstore.db.crypt14", "chats", 1714608000000L);
        write(device.getDatabaseFolder(), "wa.db", "contacts", 1714694400000L);
        write(device.getMediaFolder(), "WhatsApp Images/IMG-1.jpg", "image", 1714521600000L);
        // The expected value is msgstore.db.crypt14's time: wa.db, though newer, does not count,
        // and the dated msgstore file is older.
        assertEquals(Long.valueOf(1714608000000L), latestNativeBackup(device).getLatestNativeBackupDate());

        WhatsAppBackupEngine backup = backupEngine(device, client, work);
        assertEquals(BackupResultState.Completed, backup.performBackup().blockingGet().getState());
        // A second backup replaces the first: one chats backup, the media not sent twice.
        assertEquals(BackupResultState.Completed, backup.performBackup().blockingGet().getState());
        // Entries become type:name and are sorted so listing order does not matter; chatsId keeps
        // the id of the last chats entry seen, -1 if none.
        List<String> onServer = new ArrayList<>();
        long chatsId = -1;
        for (WhatsAppBackupClient.Entry entry : client.list()) {
            onServer.add(entry.getType() + ":" + entry.getName());
            chatsId = WhatsAppBackupUploader.TYPE_CHATS.equals(entry.getType()) ? entry.getId() : chatsId;
        }
        onServer.sort(null);
        // After two backups there are exactly two entries: one chats backup under
        // CHATS_BACKUP_NAME and one media file named with its subfolder path.
        assertEquals("[chats:" + WhatsAppZipHandler.CHATS_BACKUP_NAME + ", media:WhatsApp Images/IMG-1.jpg]",
                onServer.toString());

        // The backup item as a row of a metadata table: on the cloud only.
        Tuple item = PlatformFactory.createTable("whatsapp_backups", MediaMetadataUtils.COL_NAMES,
                MediaMetadataUtils.COL_TYPES, 0, true).createNewRow();
        // Only the GUID is set, holding the chats entry's server id as text.
        item.setField(item.getColIndexOrThrow(MediaMetadataUtils.GUID), String.valueOf(chatsId));
        WhatsAppFileSystemInfo newDevice = new WhatsAppFileSystemInfo(tmp.newFolder("NewWhatsApp"));
        // The new folder already has its own wa.db and msgstore.db.crypt14, both newer than the
        // backup's, to show what the restore replaces and what it keeps.
        write(newDevice.getDatabaseFolder(), "wa.db", "new contacts", 1714694400000L);
        write(newDevice.getDatabaseFolder(), "msgstore.db.crypt14", "new chats", 1714694400000L);
        File newWork = tmp.newFolder("newWork");
        WhatsAppRestoreEngine restore = new WhatsAppRestoreEngine(
                new WhatsAppChatsRestoreEngine(new WhatsAppBackupDownloader(client, newWork),
                        new WhatsAppBackupVerifier(), new WhatsAppZipHandler(newDevice, newWork), newDevice),
                new WhatsAppMediaRestoreEngine(client, newDevice));
        assertEquals(RestoreResultState.Completed, restore.performRestore(item).blockingGet().getState());

        // The dated msgstore file comes back and msgstore.db.crypt14 is overwritten with the
        // backup's content, while wa.db keeps its new content; three files in all, so nothing else
        // is added.
        assertEquals("older chats", read(newDevice.getDatabaseFolder(), "msgstore-2024-05-01.1.db.crypt14"));
        assertEquals("chats", read(newDevice.getDatabaseFolder(), "msgstore.db.crypt14"));
        assertEquals("new contacts", read(newDevice.getDatabaseFolder(), "wa.db"));
        assertEquals(3, newDevice.getDatabaseFolder().list().length);
        // The restored database carries the backup's time, 1714608000000 rather than the new
        // folder's 1714694400000, so the restore keeps modification times.
        assertEquals(Long.valueOf(1714608000000L), latestNativeBackup(newDevice).getLatestNativeBackupDate());
        assertEquals("image", read(newDevice.getMediaFolder(), "WhatsApp Images/IMG-1.jpg"));
    }

    @Test
    public void withoutTextDatabasesThereIsNoNativeBackupAndNothingToBackUp() throws Exception {
        // No server is started in this test; the folder holds wa.db and media but no msgstore
        // file.
        WhatsAppFileSystemInfo device = new WhatsAppFileSystemInfo(tmp.newFolder("WhatsApp"));
        write(device.getDatabaseFolder(), "wa.db", "contacts", 1714694400000L);
        write(device.getMediaFolder(), "WhatsApp Images/IMG-1.jpg", "image", 1714521600000L);

        assertEquals(WhatsAppViewState.initialState(), latestNativeBackup(device));
        WhatsAppBackupEngine backup = backupEngine(device,
                new WhatsAppBackupClient(CompositionRoot.getConfiguration()), tmp.newFolder("work"));
        assertEquals(BackupResultState.MessagesBackupNotPresent, backup.performBackup().blockingGet().getState());
    }
}
