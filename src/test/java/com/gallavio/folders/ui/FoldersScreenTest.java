package com.gallavio.folders.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import co.movistar.cloud.R;

import com.gallavio.android.activities.AndroidHomeScreen;
import com.gallavio.sapi.models.folder.Folder;
import com.gallavio.sapisync.sapi.SapiStore;
import com.gallavio.ui.CompositionRoot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.Supplier;

import standin.sapi.SapiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * J6 and J7 through their screens: the home screen's folders browser and the folder picker, over
 * the real clients and the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FoldersScreenTest {

    private final SapiServer server = new SapiServer();
    private long root;
    private long trip;

    @Before
    public void setUp() throws Exception {
        CompositionRoot.getConfiguration().setServerUri(server.start());
        server.addUser("ann", "secret");
        CompositionRoot.getConfiguration().getCredentialsProvider().updateBasicCredentials("ann", "secret");
        SapiStore.getInstance().reset();
        root = server.getRootFolderId("ann");
        trip = CompositionRoot.getFolderClient().createFolder("Trip", root).blockingGet().getFolder().getId();
        server.addMediaItem("ann", root, "a.jpg", "picture", new byte[]{1}, 1000L);
        server.addMediaItem("ann", trip, "b.jpg", "picture", new byte[]{1}, 1000L);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void homeScreenBrowsesSubfolderWithBreadcrumbsGoesBackAndCreatesFolderFromMenu() throws Exception {
        AndroidHomeScreen home = Robolectric.buildActivity(AndroidHomeScreen.class).setup().get();
        ViewGroup list = home.findViewById(R.id.folders_recyclerview);
        View breadcrumbs = home.findViewById(R.id.breadcrumbs_view);
        eventually(Arrays.asList("Trip", "a.jpg"), () -> texts(list));
        assertEquals(View.GONE, breadcrumbs.getVisibility());

        list.getChildAt(0).performClick();
        eventually(Arrays.asList("b.jpg"), () -> texts(list));
        assertEquals(Arrays.asList("Cloud", "\u203A", "Trip"), texts(breadcrumbs));
        assertEquals(View.VISIBLE, breadcrumbs.getVisibility());

        home.onBackPressed();
        eventually(Arrays.asList("Trip", "a.jpg"), () -> texts(list));
        assertEquals(View.GONE, breadcrumbs.getVisibility());

        shadowOf(home).clickMenuItem(R.id.menuid_create_folder);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(" Docs ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        eventually(Arrays.asList("Docs", "Trip", "a.jpg"), () -> texts(list));
        List<String> onServer = new ArrayList<>();
        for (Folder folder : CompositionRoot.getFolderClient().listFolder(root).blockingGet()) {
            onServer.add(folder.getName());
        }
        assertEquals(new HashSet<>(Arrays.asList("Docs", "Trip")), new HashSet<>(onServer));
    }

    @Test
    public void pickerReturnsTheFolderOpenedAndBackGoesUpFirst() throws Exception {
        Activity picker = Robolectric.buildActivity(FoldersPickerScreen.class,
                new Intent().putExtra("EXTRA_CONFIGURATION", new FoldersPickerScreen.FolderPickerConfiguration(
                        "folder_picker_title_move", "folder_picker_action_move"))).setup().get();
        ViewGroup list = picker.findViewById(R.id.folders_picker_recyclerview);
        eventually(Arrays.asList("Trip"), () -> texts(list));

        list.getChildAt(0).performClick();
        eventually(Arrays.asList("Cloud", "\u203A", "Trip"), () -> texts(picker.findViewById(R.id.breadcrumbs_view)));
        picker.onBackPressed();
        eventually(Arrays.asList("Trip"), () -> texts(list));
        assertEquals(false, picker.isFinishing());
        list.getChildAt(0).performClick();
        eventually(Arrays.asList("Cloud", "\u203A", "Trip"), () -> texts(picker.findViewById(R.id.breadcrumbs_view)));

        picker.findViewById(R.id.vwfolders_picker_button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(trip, shadowOf(picker).getResultIntent().getLongExtra(FoldersPickerScreen.EXTRA_CHOSEN_FOLDER, -1));
        assertEquals(true, picker.isFinishing());
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                if (child.getId() != R.id.vwfolders_row_subtitle) {
                    texts.addAll(texts(child));
                }
            }
        }
        return texts;
    }

    private static <T> void eventually(T expected, Supplier<T> actual) throws InterruptedException {
        for (int i = 0; i < 200 && !expected.equals(actual.get()); i++) {
            Thread.sleep(25);
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        }
        assertEquals(expected, actual.get());
    }
}
