package com.gallavio.client.source;

import com.gallavio.platform.PlatformFactory;
import com.gallavio.storage.QueryFilter;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;

import java.io.IOException;

/**
 * The folders known on the device, one row per folder: its local id (the key), its server id
 * (guid), its name and the local id of its parent.
 */
public class Folders {

    public static final String ID = "id";
    public static final String GUID = "guid";
    public static final String NAME = "name";
    public static final String PARENT_ID = "parent_id";

    private static final String[] COL_NAMES = new String[] {ID, GUID, NAME, PARENT_ID};
    private static final int[] COL_TYPES = new int[] {1, 0, 0, 1};

    private final Table table;

    public Folders() {
        table = PlatformFactory.createTable("folders", COL_NAMES, COL_TYPES, 0, true);
    }

    public Table getTable() {
        return table;
    }

    /**
     * @return the folder with this server id; a folder without id when there is none
     */
    public Folder retrieveFolderFromGuid(String guid) throws IOException {
        QueryResult result = null;
        try {
            table.open();
            QueryFilter filter = table.createQueryFilter();
            filter.addValueFilter(table.getColIndexOrThrow(GUID), true, QueryFilter.EQUALS, guid);
            result = table.query(filter);
            if (!result.hasMoreElements()) {
                return new Folder(null);
            }
            Tuple row = result.nextElement();
            return new Folder((Long) row.getKey());
        } finally {
            if (result != null) {
                result.close();
            }
            table.close();
        }
    }

    /**
     * A folder as read from the table.
     */
    public static class Folder {

        private final Long id;

        Folder(Long id) {
            this.id = id;
        }

        /**
         * @return the local id, or null when the folder is not in the table
         */
        public Long getId() {
            return id;
        }
    }
}
