package com.gallavio.folders.ui;

import com.gallavio.client.controller.ServerCaps;
import com.gallavio.folders.*;
import com.gallavio.sapisync.sapi.SapiStore;
import com.gallavio.ui.CompositionRoot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.subjects.PublishSubject;
import standin.sapi.SapiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J6: the folders view model's rules as FoldersFragment drives it, through FoldersViewModelProxy,
 * over the real repository and the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FoldersViewModelTest {

    private final SapiServer server = new SapiServer();
    private final PublishSubject<FolderIntent> intents = PublishSubject.create();
    private final FoldersViewModelProxy proxy = new FoldersViewModelProxy();
    private long root;
    private long trip;
    private long photo;

    @Before
    public void setUp() throws Exception {
        CompositionRoot.getConfiguration().setServerUri(server.start());
        server.addUser("ann", "secret");
        CompositionRoot.getConfiguration().getCredentialsProvider().updateBasicCredentials("ann", "secret");
        SapiStore.getInstance().reset();
        root = server.getRootFolderId("ann");
        trip = CompositionRoot.getFolderClient().createFolder("Trip", root).blockingGet().getFolder().getId();
        photo = server.addMediaItem("ann", root, "a.jpg", "picture", new byte[]{1}, 1000L);
        proxy.processIntents(intents);
        proxy.init(() -> new FoldersViewModel(new FoldersViewRepository(new LocalFoldersSearchProvider(),
                new LocalFileDeleteHandler(), new LocalFileDownloadHandler(), CompositionRoot.getMediaClient(),
                CompositionRoot.getFolderClient(), ServerCaps.from(CompositionRoot.getConfiguration()),
                new DefaultRootFolderNameProvider())));
        send(InitializeWithRoot.INSTANCE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void backAndBreadcrumbLeadUpToTheRootWhichStaysRoot() throws Exception {
        send(new OpenSubFolder(new FolderPathEntry("Trip", "" + trip, false)));
        long sub = CompositionRoot.getFolderClient().createFolder("Sub", trip).blockingGet().getFolder().getId();
        send(new OpenSubFolder(new FolderPathEntry("Sub", "" + sub, false)));
        assertEquals(Arrays.asList("Cloud", "Trip", "Sub"), names(state().getCurrentPath()));

        send(BackFolder.INSTANCE);
        assertEquals(Arrays.asList("Cloud", "Trip"), names(state().getCurrentPath()));
        assertEquals(Collections.singletonList("Sub"), names(state().getEntries()));
        assertFalse(state().getCurrentPath().isRootFolder());

        FolderPath path = state().getCurrentPath();
        send(new OpenFolder(path.pathToParent(path.getEntries().get(0))));
        assertEquals(Collections.singletonList("Cloud"), names(state().getCurrentPath()));
        assertTrue(state().getCurrentPath().isRootFolder());
        send(BackFolder.INSTANCE);
        assertEquals(Collections.singletonList("Cloud"), names(state().getCurrentPath()));
        assertEquals(Arrays.asList("Trip", "a.jpg"), names(state().getEntries()));
    }

    @Test
    public void selectAllOrNoneAndDeleteOfTheSelectionOnTheServer() throws Exception {
        send(EnterMultiselect.INSTANCE);
        assertTrue(state().isMultiselectActive());
        send(SelectAll.INSTANCE);
        assertEquals(Collections.singleton("" + trip), state().getSelectedFolderGuids());
        assertEquals(Collections.singleton("" + photo), state().getSelectedFilesGuids());
        send(DismissAllSelections.INSTANCE);
        assertFalse(state().isMultiselectActive());

        send(SelectAll.INSTANCE);
        send(new ToggleFileSelect("" + photo));
        send(DeleteSelected.INSTANCE);

        assertEquals(Collections.singletonList("a.jpg"), names(state().getEntries()));
        assertEquals("multiple_item_delete_from_folder_success_message", state().getSuccessMessageKey());
        assertTrue(CompositionRoot.getFolderClient().listFolder(root).blockingGet().isEmpty());
        assertFalse(server.isItemTrashed(photo));

        send(new ToggleFileSelect("" + photo));
        send(DeleteSelected.INSTANCE);
        assertEquals(Collections.emptyList(), state().getEntries());
        assertTrue(server.isItemTrashed(photo));
    }

    @Test
    public void folderTheServerRefusesGivesItsErrorCodeAndKeepsTheListing() throws Exception {
        server.setFolderLimits(1, 1000);
        send(new OpenSubFolder(new FolderPathEntry("Trip", "" + trip, false)));

        send(new CreateFolder("Deep"));

        assertEquals("FOL-1015", state().getErrorCode());
        assertEquals(Collections.emptyList(), state().getEntries());
        assertEquals(Arrays.asList("Cloud", "Trip"), names(state().getCurrentPath()));
    }

    private ModelState state() {
        return proxy.getLatestState();
    }

    /** Sends the intent and waits for the view model to finish with it. */
    private void send(FolderIntent intent) throws InterruptedException {
        intents.onNext(intent);
        for (int i = 0; i < 400 && (state() == null || state().isLoading()); i++) {
            Thread.sleep(10);
        }
        assertFalse(state().isLoading());
    }

    private static List<String> names(Object entries) {
        List<String> names = new ArrayList<>();
        if (entries instanceof FolderPath) {
            for (FolderPathEntry entry : ((FolderPath) entries).getEntries()) {
                names.add(entry.getName());
            }
        } else {
            for (Object entry : (List<?>) entries) {
                names.add(((FoldersViewRepository.Entry) entry).getName());
            }
        }
        return names;
    }
}
