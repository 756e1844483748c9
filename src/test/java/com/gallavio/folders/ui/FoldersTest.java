/*
 * Drives the folders UI end to end under Robolectric against a SapiServer. The server holds user
 * ann with a Trip folder, one picture at the root and one picture in Trip. Activity tests build
 * screens and click views. Where a screen starts another for a result through RxActivityResult's
 * ProxyActivity, the test builds the proxy and the target by hand and feeds the result back. View
 * model tests push FolderIntent values through a PublishSubject into FoldersViewModelProxy.
 * Asynchronous work is awaited by polling: eventually reruns UI tasks until a supplier matches,
 * and send waits until the state stops loading.
 */
package com.gallavio.folders.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import co.movistar.cloud.R;

import com.gallavio.StartApp;
import com.gallavio.android.activities.AndroidHomeScreen;
import com.gallavio.android.activities.AndroidPickItemsFromSource;
import com.gallavio.android.activities.AndroidSourceFilteredView;
import com.gallavio.client.controller.ServerCaps;
import com.gallavio.folders.*;
import com.gallavio.sapi.models.folder.Folder;
import com.gallavio.sapisync.sapi.SapiStore;
import com.gallavio.ui.CompositionRoot;
import com.gallavio.ui.webview.BaseWebView;
import com.petarmarijanovic.rxactivityresult.RxActivityResult.ProxyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import io.reactivex.subjects.PublishSubject;
import standin.sapi.SapiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's folders browser, the folder picker and the folders view model
 * as FoldersFragment drives it, and the gallery's add to folder, move to folder and delete, over
 * the real clients and the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FoldersTest {

    /**
     * The breadcrumb texts shown inside Trip: the root's name, a separator character and the
     * folder name.
     */
    private static final List<String> CRUMBS_TO_TRIP = Arrays.asList("Cloud", "\u203A", "Trip");
    private final SapiServer server = new SapiServer();
    /**
     * The view model reads these intents once startModel subscribes it, and send pushes each one.
     */
    private final PublishSubject<FolderIntent> intents = PublishSubject.create();
    private final FoldersViewModelProxy proxy = new FoldersViewModelProxy();
    private long root;
    private long trip;
    private long photo;
    /**
     * Saved so that tearDown can restore the default handler, which one test replaces.
     */
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void setUp() throws Exception {
        // Folder creation through the app's client below needs the server URI and credentials to
        // be set first.
        CompositionRoot.getConfiguration().setServerUri(server.start());
        server.addUser("ann", "secret");
        CompositionRoot.getConfiguration().getCredentialsProvider().updateBasicCredentials("ann", "secret");
        SapiStore.getInstance().reset();
        root = server.getRootFolderId("ann");
        // Trip is created through the app's folder client and the items are added directly on the
        // server; photo keeps the root picture's id for the trash checks.
        trip = createFolder("Trip", root);
        photo = server.addMediaItem("ann", root, "a.jpg", "picture", new byte[]{1}, 1000L);
        server.addMediaItem("ann", trip, "b.jpg", "picture", new byte[]{1}, 1000L);
    }

    @After
    public void tearDown() {
        server.stop();
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Test
    public void homeScreenOpensSubfolderWithBreadcrumbsDeletesItAndCreatesFolderFromMenu() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Collects exceptions from any thread, and the test ends by asserting that none were
        // collected.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e)); // ends the app on Android
        AndroidHomeScreen home = Robolectric.buildActivity(AndroidHomeScreen.class).setup().get();
        ViewGroup list = home.findViewById(R.id.folders_recyclerview);
        View crumbs = home.findViewById(R.id.breadcrumbs_view);
        // The list shows subfolders first, then items.
        eventually(Arrays.asList("Trip", "a.jpg"), () -> texts(list));

        // Row 0 is Trip; opening it lists b.jpg and shows the breadcrumbs.
        list.getChildAt(0).performClick();
        eventually(Arrays.asList("b.jpg"), () -> texts(list));
        assertEquals(CRUMBS_TO_TRIP, texts(crumbs));

        // Deleting the open folder, Trip, and confirming leaves the root with no folders, returns
        // the view to the root and hides the breadcrumbs.
        shadowOf(home).clickMenuItem(R.id.menuid_delete_folder);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        eventually(Collections.emptyList(), this::foldersOfRoot);
        eventually(Arrays.asList("a.jpg"), () -> texts(list));
        assertEquals(View.GONE, crumbs.getVisibility());

        shadowOf(home).clickMenuItem(R.id.menuid_create_folder);
        AlertDialog dialog = dialog();
        ((EditText) shadowOf(dialog).getView()).setText(" Docs ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        eventually(Arrays.asList("Docs", "a.jpg"), () -> texts(list));
        assertEquals(Collections.singletonList("Docs"), foldersOfRoot());
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void pickerGoesUpOnBackAndReturnsTheFolderOpened() throws Exception {
        // Built with an empty intent, the picker starts at the root and lists folders only, so
        // a.jpg is absent.
        Activity picker = Robolectric.buildActivity(FoldersPickerScreen.class, new Intent()).setup().get();
        ViewGroup list = picker.findViewById(R.id.folders_picker_recyclerview);
        eventually(Arrays.asList("Trip"), () -> texts(list));
        list.getChildAt(0).performClick();
        eventually(CRUMBS_TO_TRIP, () -> texts(picker.findViewById(R.id.breadcrumbs_view)));
        // Back inside Trip goes up to the root instead of finishing the picker.
        picker.onBackPressed();
        eventually(Arrays.asList("Trip"), () -> texts(list));
        assertFalse(picker.isFinishing());
        list.getChildAt(0).performClick();
        eventually(CRUMBS_TO_TRIP, () -> texts(picker.findViewById(R.id.breadcrumbs_view)));

        // The pick button returns the open folder, Trip, as a long extra with RESULT_OK.
        picker.findViewById(R.id.vwfolders_picker_button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(trip, shadowOf(picker).getResultIntent().getLongExtra(FoldersPickerScreen.EXTRA_CHOSEN_FOLDER, -1));
    }

    @Test
    public void fileMovedWithThePickerShowsInTheChosenFolderOnceTheHomeScreenStartsAgain() throws Exception {
        ActivityController<AndroidHomeScreen> home = Robolectric.buildActivity(AndroidHomeScreen.class).setup();
        ViewGroup list = home.get().findViewById(R.id.folders_recyclerview);
        eventually(Arrays.asList("Trip", "a.jpg"), () -> texts(list));
        // Row 1 is a.jpg; its row menu opens a popup, and the move item is invoked through the
        // shadow's listener.
        list.getChildAt(1).findViewById(R.id.vwfolders_row_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menuid_multiselect_move));

        // The home screen starts ProxyActivity, which starts the picker; pausing each one lets the
        // test read the activity it started and build that activity by hand.
        ActivityController<ProxyActivity> proxy = Robolectric.buildActivity(ProxyActivity.class,
                shadowOf(home.pause().get()).getNextStartedActivity()).setup();
        Intent pick = shadowOf(proxy.pause().get()).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(FoldersPickerScreen.class, pick).setup().get();
        // Stopping the proxy and the home screen puts them behind the picker, as they would be on
        // a device.
        proxy.stop();
        home.stop();
        ViewGroup folders = picker.findViewById(R.id.folders_picker_recyclerview);
        eventually(Arrays.asList("Trip"), () -> texts(folders));
        folders.getChildAt(0).performClick();
        eventually(CRUMBS_TO_TRIP, () -> texts(picker.findViewById(R.id.breadcrumbs_view)));
        picker.findViewById(R.id.vwfolders_picker_button).performClick();

        // As on Android: the proxy, back on top, gets the result and finishes; then the home screen starts.
        proxy.restart();
        // Hands the picker's result code and intent to the proxy as the result of the pick
        // request.
        shadowOf(proxy.get()).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(proxy.get().isFinishing());
        // After restarting, the home screen opens Trip, the chosen folder, which holds a.jpg and
        // b.jpg; their order is not asserted, hence the sort.
        home.restart().resume();
        eventually(CRUMBS_TO_TRIP, () -> texts(home.get().findViewById(R.id.breadcrumbs_view)));
        eventually(Arrays.asList("a.jpg", "b.jpg"), () -> texts(list).stream().sorted().collect(Collectors.toList()));
        // On the server, a.jpg is now in Trip and the root has no items left.
        assertTrue(CompositionRoot.getMediaClient().getMediaItemsInFolder(trip, 10, 0).getMedia().stream()
                .anyMatch(item -> item.getName().equals("a.jpg")));
        assertTrue(CompositionRoot.getMediaClient().getMediaItemsInFolder(root, 10, 0).getMedia().isEmpty());
    }

    @Test
    public void picturePickedFromTheGalleryIsAddedToTheOpenFolder() throws Exception {
        // Adds items with no folder, one picture and one audio file; refresh makes the app load
        // them.
        server.addMediaItem("ann", null, "c.jpg", "picture", new byte[]{1}, 1000L);
        server.addMediaItem("ann", null, "song.mp3", "audio", new byte[]{1}, 1000L);
        StartApp.refresh();
        ActivityController<AndroidHomeScreen> home = Robolectric.buildActivity(AndroidHomeScreen.class).setup();
        ViewGroup list = home.get().findViewById(R.id.folders_recyclerview);
        eventually(Arrays.asList("Trip", "a.jpg"), () -> texts(list));
        shadowOf(home.get()).clickMenuItem(R.id.menuid_add_to_folder);
        // The dialog's first choice leads to a picker that lists pictures only (a.jpg, b.jpg,
        // c.jpg), not song.mp3.
        shadowOf(dialog()).clickOnItem(0);

        ActivityController<ProxyActivity> proxy = Robolectric.buildActivity(ProxyActivity.class,
                shadowOf(home.pause().get()).getNextStartedActivity()).setup();
        Intent pick = shadowOf(proxy.pause().get()).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(AndroidPickItemsFromSource.class, pick).setup().get();
        proxy.stop();
        home.stop();
        ListView items = itemsList(picker);
        assertEquals(Arrays.asList("a.jpg", "b.jpg", "c.jpg"), texts(items));
        // Checks c.jpg and presses the action button at index 1 under the list.
        items.setItemChecked(2, true);
        action(items, 1);

        proxy.restart();
        shadowOf(proxy.get()).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        home.restart().resume();
        // Once the result is delivered, the root lists c.jpg next to a.jpg.
        eventually(Arrays.asList("Trip", "a.jpg", "c.jpg"), () -> texts(list));
    }

    @Test
    public void searchInAFolderListsTheMatchesBelowItAndOpensOne() throws Exception {
        // Sub sits inside Trip and holds d.jpg, so a search from Trip must look one level down.
        server.addMediaItem("ann", createFolder("Sub", trip), "d.jpg", "picture", new byte[]{1}, 1000L);
        StartApp.refresh();
        AndroidHomeScreen home = Robolectric.buildActivity(AndroidHomeScreen.class).setup().get();
        ViewGroup list = home.findViewById(R.id.folders_recyclerview);
        eventually(Arrays.asList("Trip", "a.jpg"), () -> texts(list));
        list.getChildAt(0).performClick();
        eventually(Arrays.asList("Sub", "b.jpg"), () -> texts(list));

        shadowOf(home).clickMenuItem(R.id.menuid_search);
        // Runs the main looper so the search screen's start is recorded before it is read.
        ShadowLooper.idleMainLooper();
        Activity search = Robolectric.buildActivity(FoldersSearchScreen.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        EditText query = search.findViewById(R.id.folderssearch_query);
        query.setText(".jpg");
        // Submits the query through the IME search action.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = search.findViewById(R.id.folderssearch_results);
        // The matches are the two pictures below Trip; a.jpg at the root is left out.
        eventually(Arrays.asList("b.jpg", "d.jpg"), () -> texts(results).stream().sorted().collect(Collectors.toList()));

        // Opening a result starts BaseWebView; the poll returns null until an activity start has
        // been recorded.
        results.performItemClick(results.getChildAt(0), 0, 0);
        eventually(BaseWebView.class.getName(), () -> {
            Intent next = shadowOf(search).peekNextStartedActivity();
            return next == null ? null : next.getComponent().getClassName();
        });
    }

    @Test
    public void galleryAddsTheSelectedItemsToThePickedFolder() throws Exception {
        ListView gallery = openGallery();
        gallery.setItemChecked(0, true);
        gallery.setItemChecked(1, true);
        pickRootFolderAfterAction(gallery, 1);
        // With a.jpg and b.jpg checked and the root picked for action 1, both end up in the root,
        // and the selection is then cleared.
        eventually("[a.jpg, b.jpg]", this::itemsOfRoot);
        eventually(0, gallery::getCheckedItemCount);
    }

    @Test
    public void galleryMovesTheSelectedItemToThePickedFolder() throws Exception {
        ListView gallery = openGallery();
        gallery.setItemChecked(1, true);
        // Action 2 with b.jpg checked moves it, so it shows at the root and Trip has no items
        // left.
        pickRootFolderAfterAction(gallery, 2);
        eventually("[a.jpg, b.jpg]", this::itemsOfRoot);
        assertTrue(CompositionRoot.getMediaClient().getMediaItemsInFolder(trip, 10, 0).getMedia().isEmpty());
    }

    @Test
    public void galleryTrashesTheSelectedItemOnceDeleteIsConfirmed() throws Exception {
        ListView gallery = openGallery();
        gallery.setItemChecked(0, true);
        // Reset first, so the poll below sees only a dialog shown by the delete action.
        ShadowAlertDialog.reset();
        action(gallery, 3);
        eventually(true, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        eventually(1, gallery::getCount);
        // The list drops to one item, and the server has trashed a.jpg, the item held in photo.
        assertTrue(server.isItemTrashed(photo));
    }

    @Test
    public void backAndBreadcrumbLeadUpToTheRootWhichStaysRoot() throws Exception {
        startModel();
        // Opens Trip, then a Sub folder created inside it, then goes back one level.
        send(new OpenSubFolder(new FolderPathEntry("Trip", "" + trip, false)));
        send(new OpenSubFolder(new FolderPathEntry("Sub", "" + createFolder("Sub", trip), false)));
        send(BackFolder.INSTANCE);
        assertEquals(Arrays.asList("Cloud", "Trip"), path());
        assertEquals(Arrays.asList("Sub", "b.jpg"), names());

        FolderPath path = proxy.getLatestState().getCurrentPath();
        // Opening the path up to its first entry, the root, marks the state as root, and back at
        // the root keeps it there.
        send(new OpenFolder(path.pathToParent(path.getEntries().get(0))));
        assertTrue(proxy.getLatestState().getCurrentPath().isRootFolder());
        send(BackFolder.INSTANCE);
        assertEquals(Collections.singletonList("Cloud"), path());
        assertEquals(Arrays.asList("Trip", "a.jpg"), names());
    }

    @Test
    public void selectAllOrNoneAndDeleteOfTheSelectionOnTheServer() throws Exception {
        startModel();
        send(EnterMultiselect.INSTANCE);
        assertTrue(proxy.getLatestState().isMultiselectActive());
        send(SelectAll.INSTANCE);
        // Select all picks the only folder and the only root item by guid; dismissing then leaves
        // multiselect.
        assertEquals(Collections.singleton("" + trip), proxy.getLatestState().getSelectedFolderGuids());
        assertEquals(Collections.singleton("" + photo), proxy.getLatestState().getSelectedFilesGuids());
        send(DismissAllSelections.INSTANCE);
        assertFalse(proxy.getLatestState().isMultiselectActive());

        send(SelectAll.INSTANCE);
        // After select all, toggling photo unselects it, so the delete removes Trip only and a.jpg
        // stays untrashed.
        send(new ToggleFileSelect("" + photo));
        send(DeleteSelected.INSTANCE);
        assertEquals(Collections.singletonList("a.jpg"), names());
        assertEquals(Collections.emptyList(), foldersOfRoot());
        assertFalse(server.isItemTrashed(photo));

        // Toggling photo again selects it, so the second delete trashes it and leaves the root
        // empty.
        send(new ToggleFileSelect("" + photo));
        send(DeleteSelected.INSTANCE);
        assertEquals(Collections.emptyList(), names());
        assertTrue(server.isItemTrashed(photo));
    }

    /** The gallery screen opened from the home menu, listing the user's two pictures. */
    private ListView openGallery() throws Exception {
        // Refresh loads the server's items into the app before the gallery lists them.
        StartApp.refresh();
        AndroidHomeScreen home = Robolectric.buildActivity(AndroidHomeScreen.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.menuid_source_gallery);
        ListView list = itemsList(Robolectric.buildActivity(AndroidSourceFilteredView.class,
                shadowOf(home).getNextStartedActivity()).setup().get());
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), texts(list));
        return list;
    }

    /** Picks the root folder in the folder picker that the action opens through the result proxy. */
    private void pickRootFolderAfterAction(ListView gallery, int action) throws Exception {
        // The action opens the picker through ProxyActivity, as in the move test; the pick button
        // is clicked repeatedly until the picker finishes.
        action(gallery, action);
        Activity screen = (Activity) gallery.getContext();
        eventually(true, () -> shadowOf(screen).peekNextStartedActivity() != null);
        ActivityController<ProxyActivity> proxy = Robolectric.buildActivity(ProxyActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup();
        Intent pick = shadowOf(proxy.pause().get()).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(FoldersPickerScreen.class, pick).setup().get();
        eventually(true, () -> {
            picker.findViewById(R.id.vwfolders_picker_button).performClick();
            return picker.isFinishing();
        });
        shadowOf(proxy.get()).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The list of a source's items, above the screen's action buttons. */
    private static ListView itemsList(Activity screen) {
        // Takes the list to be the first child of the first child of the content view; a different
        // layout breaks this cast.
        return (ListView) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    /** Presses the button of the action at this place under the list. */
    private static void action(ListView list, int index) {
        ((ViewGroup) list.getParent()).getChildAt(index).performClick();
    }

    /**
     * Names of the root's first ten items as a list's toString, for example [a.jpg, b.jpg].
     */
    private String itemsOfRoot() {
        return CompositionRoot.getMediaClient().getMediaItemsInFolder(root, 10, 0).getMedia().stream()
                .map(item -> item.getName()).collect(Collectors.toList()).toString();
    }

    /**
     * Names of the root's subfolders, read from the server.
     */
    private List<String> foldersOfRoot() {
        return CompositionRoot.getFolderClient().listFolder(root).blockingGet().stream().map(Folder::getName)
                .collect(Collectors.toList());
    }

    private static AlertDialog dialog() {
        // Runs pending main-looper tasks, so a dialog posted by the last click is showing before
        // it is read.
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Creates the folder through the app's client and returns its server id.
     */
    private long createFolder(String name, long parent) {
        return CompositionRoot.getFolderClient().createFolder(name, parent).blockingGet().getFolder().getId();
    }

    private void startModel() throws InterruptedException {
        // Subscribes the proxy to intents, then init gives it a view model over a new repository
        // with the local search provider; InitializeWithRoot loads the root.
        proxy.processIntents(intents);
        proxy.init(() -> new FoldersViewModel(new FoldersViewRepository(new LocalFoldersSearchProvider(),
                new LocalFileDeleteHandler(), new LocalFileDownloadHandler(), CompositionRoot.getMediaClient(),
                CompositionRoot.getFolderClient(), ServerCaps.from(CompositionRoot.getConfiguration()),
                new DefaultRootFolderNameProvider())));
        send(InitializeWithRoot.INSTANCE);
    }

    /** Sends the intent and waits for the view model to finish with it. */
    private void send(FolderIntent intent) throws InterruptedException {
        intents.onNext(intent);
        // Polls up to 400 times, 10 ms apart (about four seconds), while there is no state yet or
        // the state is still loading.
        for (int i = 0; i < 400 && (proxy.getLatestState() == null || proxy.getLatestState().isLoading()); i++) {
            Thread.sleep(10);
        }
        // Fails if the state is still loading once the wait ends.
        assertFalse(proxy.getLatestState().isLoading());
    }

    private List<String> path() {
        return proxy.getLatestState().getCurrentPath().getEntries().stream().map(FolderPathEntry::getName)
                .collect(Collectors.toList());
    }

    private List<String> names() {
        return proxy.getLatestState().getEntries().stream().map(FoldersViewRepository.Entry::getName)
                .collect(Collectors.toList());
    }

    /** The shown texts under the view but the rows' subtitles. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Hidden views and their children are skipped, as are row subtitles, so visible texts are
        // collected depth-first in child order.
        if (view.getVisibility() == View.VISIBLE && view.getId() != R.id.vwfolders_row_subtitle) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static <T> void eventually(T expected, Supplier<T> actual) throws InterruptedException {
        // Tries up to 200 times, 25 ms apart (about five seconds), running UI tasks between tries;
        // the final assert then reports the last actual value on a timeout.
        for (int i = 0; i < 200 && !expected.equals(actual.get()); i++) {
            Thread.sleep(25);
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        }
        assertEquals(expected, actual.get());
    }
}
