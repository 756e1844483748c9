/*
 * Fills the provider's own folder table and three plugins' metadata tables, then checks a
 * recursive search by name fragment under one folder guid. insert writes a row from alternating
 * column names and values and returns the key the table assigns. item writes a metadata row and
 * returns the Item the provider is expected to build from it. A search under a guid that is not in
 * the folder table ends in NoSuchElementException.
 */
package com.gallavio.folders;

import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

import static org.junit.Assert.assertEquals;

/**
 * Search inside a folder finds the matching items of every source in the folder and its
 * descendants, from the folder and metadata tables.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalFoldersSearchProviderTest {

    /**
     * Arguments alternate column name and value; only Long and String values are handled, and
     * anything else fails the String cast.
     */
    private static long insert(Table table, Object... columnsAndValues) throws Exception {
        Tuple row = table.createNewRow();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            int col = table.getColIndexOrThrow((String) columnsAndValues[i]);
            Object value = columnsAndValues[i + 1];
            if (value instanceof Long) {
                row.setField(col, (Long) value);
            } else {
                row.setField(col, (String) value);
            }
        }
        table.insert(row);
        return (Long) row.getKey();
    }

    private static FoldersViewRepository.Item item(RefreshablePlugin plugin, String guid, String name, long folder)
            throws Exception {
        // Size is the name length and last_modified is 1000 plus the size, so every field is easy
        // to recompute; sea.jpg gets size 7 and 1007.
        long size = name.length();
        insert(plugin.getMetadataTable(), "guid", guid, "name", name, "media_type", "picture",
                "size", size, "last_modified", 1000 + size, "parent_folder_id", folder);
        return new FoldersViewRepository.Item("item_" + guid, name, 1000 + size, "picture", guid, size);
    }

    @Test
    public void findsMatchingItemsOfEverySourceInTheFolderAndItsDescendantsOnly() throws Exception {
        LocalFoldersSearchProvider provider = new LocalFoldersSearchProvider();
        Table folders = provider.getFolders().getTable();
        // The tree is All > Trips > Summer > Beach days, with Work as a separate top-level folder;
        // parent_id holds the parent's key returned by insert.
        long top = insert(folders, "guid", "f0", "name", "All");
        long trips = insert(folders, "guid", "f1", "name", "Trips", "parent_id", top);
        long summer = insert(folders, "guid", "f2", "name", "Summer", "parent_id", trips);
        long beach = insert(folders, "guid", "f3", "name", "Beach days", "parent_id", summer);
        long work = insert(folders, "guid", "f4", "name", "Work");
        // Plugins 0, 1 and 2 act as three separate sources, so the result must merge all of them.
        RefreshablePlugin gallery = provider.getPlugins().get(0);
        RefreshablePlugin files = provider.getPlugins().get(1);
        RefreshablePlugin music = provider.getPlugins().get(2);
        FoldersViewRepository.Item inBeach = item(gallery, "11", "sea.jpg", beach);
        FoldersViewRepository.Item inSummer = item(files, "12", "Seating plan.pdf", summer);
        FoldersViewRepository.Item inTrips = item(music, "13", "Sea song.mp3", trips);
        // These must not match: sunset.jpg lacks sea, sea notes.txt is under Work, and sea
        // shanty.mp3 sits in All, above Trips.
        item(gallery, "14", "sunset.jpg", beach);
        item(files, "15", "sea notes.txt", work);
        item(music, "16", "sea shanty.mp3", top);

        // Searches under f1, which is Trips; Seating plan.pdf and Sea song.mp3 are expected, so
        // matching ignores case and works by substring.
        List<FoldersViewRepository.Item> found =
                new ArrayList<>(provider.searchRecursiveFolderItems("sea", "f1").blockingGet());
        // Sorted by id because the order across sources is not asserted; item_11, item_12 and
        // item_13 then line up with the expected list.
        found.sort((a, b) -> a.getId().compareTo(b.getId()));

        assertEquals(Arrays.asList(inBeach, inSummer, inTrips), found);
    }

    @Test(expected = NoSuchElementException.class)
    public void searchInAFolderNotInTheTableFails() {
        // blockingGet rethrows the error the Single fails with.
        new LocalFoldersSearchProvider().searchRecursiveFolderItems("sea", "missing").blockingGet();
    }
}
