/*
 * Builds a FoldersViewRepository from CompositionRoot's media and folder clients and from server
 * capabilities read from the configuration. It runs against a SapiServer with one user and checks
 * root naming, listing across pages and folder deletion. setUp points the configuration at the
 * server, records the user's root folder id and resets SapiStore. The delete test changes the
 * server's SAPI version and refreshes system information before building each repository, because
 * the capabilities are captured when the repository is built.
 */
package com.gallavio.folders;

import co.movistar.cloud.R;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.ServerCaps;
import com.gallavio.sapi.SAPIException;
import com.gallavio.sapisync.SapiSyncHandler;
import com.gallavio.sapisync.sapi.SapiStore;
import com.gallavio.ui.CompositionRoot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.sapi.SapiServer;

import static org.junit.Assert.assertEquals;

/**
 * The folders repository as the folders screens build it, over the real SAPI clients and
 * the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FoldersViewRepositoryTest {

    private final SapiServer server = new SapiServer();
    private Configuration configuration;
    private long root;

    @Before
    public void setUp() throws Exception {
        configuration = CompositionRoot.getConfiguration();
        configuration.setServerUri(server.start());
        server.addUser("ann", "secret");
        root = server.getRootFolderId("ann");
        configuration.getCredentialsProvider().updateBasicCredentials("ann", "secret");
        // Reset after the credentials are set, so SAPI calls start from an empty store.
        SapiStore.getInstance().reset();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a new repository on each call, with no search provider and with capabilities taken
     * from the configuration at that moment.
     */
    private FoldersViewRepository repository() {
        return new FoldersViewRepository(FoldersSearchProvider.NoSearchProvider.INSTANCE,
                new LocalFileDeleteHandler(), new LocalFileDownloadHandler(),
                CompositionRoot.getMediaClient(), CompositionRoot.getFolderClient(),
                ServerCaps.from(configuration), new DefaultRootFolderNameProvider());
    }

    @Test
    public void rootFolderIsTheServersRootNamedAfterTheApp() {
        // blockingGet waits for the Single, so the test can assert on its value directly.
        FoldersViewRepository.FolderEntry entry = repository().getRootFolder().blockingGet();

        // The id is the server's numeric folder id as a string, and the name is the app_name
        // resource rather than a name from the server.
        assertEquals(String.valueOf(root), entry.getFolderId());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), entry.getName());
    }

    @Test
    public void folderShowsSubfoldersThenEveryItemNewestFirstAcrossPages() {
        FoldersViewRepository repository = repository();
        repository.createFolder("Trip", root).blockingGet();
        List<String> expected = new ArrayList<>();
        // PAGE_SIZE + 1 items force a second page, so the listing must join the pages to return
        // every item.
        for (int i = 0; i < FoldersViewRepository.Companion.getPAGE_SIZE() + 1; i++) {
            // The last argument, 1000 + i, rises with i; inserting each id at index 0 makes
            // expected the reverse of creation order, newest first.
            long guid = server.addMediaItem("ann", root, "p" + i + ".jpg", "picture", new byte[]{1}, 1000L + i);
            expected.add(0, "item_" + guid);
        }

        List<FoldersViewRepository.Entry> entries = repository.getFolderItems(String.valueOf(root))
                .blockingGet().getEntries();

        // One extra entry for the Trip subfolder, which comes before all the items.
        assertEquals(expected.size() + 1, entries.size());
        assertEquals("Trip", entries.get(0).getName());
        // Item ids are the server guid with the item_ prefix.
        assertEquals(expected, ids(entries.subList(1, entries.size())));
    }

    /**
     * The bulk call checks every id before deleting any; one-by-one deletes up to the bad id.
     */
    @Test
    public void deleteFoldersUsesTheBulkCallOnlyOnServersThatHaveIt() throws Exception {
        Object[][] versionAndBulk = {{"24.0.0.11-3", false}, {"24.0.0.12", true}, {"25.0.0.2", false},
                {"25.0.0.3-1", true}};
        // For each case: set the version, refresh the capabilities, create a folder named after
        // the version, then delete it together with an id the server does not have.
        for (Object[] c : versionAndBulk) {
            server.setSapiVersion((String) c[0]);
            new SapiSyncHandler(configuration).updateSystemInformation();
            FoldersViewRepository repository = repository();
            long folder = repository.createFolder((String) c[0], root).blockingGet().getFolder().getId();

            // The error arrives as the Single's value rather than as a failure, so blockingGet
            // returns it instead of throwing.
            Throwable error = repository.deleteFolders(Arrays.asList(folder, 999999L)).blockingGet();

            assertEquals("FOL-1001", ((SAPIException) error).getCode());
            List<String> left = ids(repository.getSubfolders(String.valueOf(root)).blockingGet());
            assertEquals((String) c[0], c[1], left.contains("folder_" + folder));
        }
    }

    /**
     * Collects the entry ids in list order.
     */
    private static List<String> ids(List<? extends FoldersViewRepository.Entry> entries) {
        List<String> ids = new ArrayList<>();
        for (FoldersViewRepository.Entry entry : entries) {
            ids.add(entry.getId());
        }
        return ids;
    }
}
