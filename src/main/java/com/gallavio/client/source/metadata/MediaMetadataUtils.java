package com.gallavio.client.source.metadata;

import com.gallavio.storage.QueryFilter;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;
import com.gallavio.util.StringUtil;

import java.io.IOException;

/**
 * Reads the rows of a metadata table, the table a RefreshablePlugin keeps one row per item in.
 * An item is on the cloud when it has a guid (its server id), on the device when it has an item
 * path (a file URI), and comes from an external service when its origin names one.
 */
public class MediaMetadataUtils {

    private static final String TAG_LOG = "MediaMetadataUtils";

    /** The local id of the item, the row key. */
    public static final String ID = "id";
    /** The server id of the item, digits; null while the item is only on the device. */
    public static final String GUID = "guid";
    public static final String NAME = "name";
    public static final String MEDIA_TYPE = "media_type";
    public static final String SIZE = "size";
    public static final String LAST_MODIFIED = "last_modified";
    /** The file URI of the item on the device; null while the item is only on the cloud. */
    public static final String ITEM_PATH = "item_path";
    /** The local id (folders table key) of the folder holding the item, or null. */
    public static final String PARENT_FOLDER_ID = "parent_folder_id";
    /** The external service the item was imported from (e.g. "dropbox"); null for the app's own. */
    public static final String ORIGIN = "origin";

    /** The columns of a metadata table, the key first. */
    public static final String[] COL_NAMES = new String[] {
            ID, GUID, NAME, MEDIA_TYPE, SIZE, LAST_MODIFIED, ITEM_PATH, PARENT_FOLDER_ID, ORIGIN};

    /** The column types (0 text, 1 integer), in the order of COL_NAMES. */
    public static final int[] COL_TYPES = new int[] {1, 0, 0, 0, 1, 1, 0, 1, 0};

    /**
     * @return the row with this local id, or null when there is none or it cannot be read
     */
    public static Tuple retrieveItemTuple(long id, Table table) {
        return findItem(table, ID, id);
    }

    /**
     * @return the row with this server id, or null when there is none or it cannot be read
     */
    public static Tuple getItemFromGuid(long guid, Table table) {
        return findItem(table, GUID, String.valueOf(guid));
    }

    /**
     * @return the server id of the item, or null when the row is null or has none
     */
    public static String getItemGuid(Tuple item) {
        if (item == null) {
            return null;
        }
        String guid = item.getStringField(item.getColIndexOrThrow(GUID));
        return StringUtil.isNullOrEmpty(guid) ? null : guid;
    }

    /**
     * @return true for an item of the app's own cloud or device, false for one imported from an
     *         external service or a null row
     */
    public static boolean isOneMediaHubItem(Tuple item) {
        return item != null && StringUtil.isNullOrEmpty(item.getStringField(item.getColIndexOrThrow(ORIGIN)));
    }

    /**
     * @return true when the item is stored on the cloud
     */
    public static boolean isOnCloud(Tuple item) {
        return getItemGuid(item) != null;
    }

    /**
     * @return true when the item is stored on the cloud, whether or not it is also on the device
     */
    public static boolean isRemoteItem(Tuple item) {
        return isOnCloud(item);
    }

    /**
     * @return true when the item has a file on the device
     */
    public static boolean isLocalItem(Tuple item) {
        return item != null && StringUtil.isNotNullNorEmpty(item.getStringField(item.getColIndexOrThrow(ITEM_PATH)));
    }

    /**
     * @return true when the item is on the device and not on the cloud
     */
    public static boolean isLocalOnlyItem(Tuple item) {
        return isLocalItem(item) && !isRemoteItem(item);
    }

    private static Tuple findItem(Table table, String colName, Object value) {
        QueryResult result = null;
        try {
            table.open();
            QueryFilter filter = table.createQueryFilter();
            filter.addValueFilter(table.getColIndexOrThrow(colName), true, QueryFilter.EQUALS, value);
            result = table.query(filter);
            return result.hasMoreElements() ? result.nextElement() : null;
        } catch (IOException e) {
            Log.error(TAG_LOG, "Cannot read the item with " + colName + " " + value, e);
            return null;
        } finally {
            if (result != null) {
                result.close();
            }
            table.close();
        }
    }
}
