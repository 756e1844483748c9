package com.gallavio.storage;

import java.io.IOException;

/**
 * A table of rows (tuples) with named columns, one of which is the row key.
 */
public interface Table {

    void open() throws IOException;

    void close();

    QueryResult query() throws IOException;

    /**
     * A null filter selects every row.
     */
    QueryResult query(QueryFilter filter) throws IOException;

    QueryResult query(QueryFilter filter, int orderByCol, boolean ascending) throws IOException;

    QueryFilter createQueryFilter();

    int getColIndexOrThrow(String colName);

    /**
     * Deletes every row.
     */
    void reset() throws IOException;

    /**
     * A row without key: insert gives it one.
     */
    Tuple createNewRow();

    Tuple createNewRow(Object key);

    /**
     * Writes the fields set on the row; afterwards the row holds its key.
     */
    void insert(Tuple row) throws IOException;

    /**
     * Writes the fields set on the row into the stored row with the same key.
     */
    void update(Tuple row) throws IOException;

    void delete(Object key) throws IOException;
}
