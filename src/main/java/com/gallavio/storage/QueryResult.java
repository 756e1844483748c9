package com.gallavio.storage;

import java.io.Closeable;

/**
 * The rows a query found, read one by one; close it when done.
 */
public interface QueryResult extends Closeable {

    boolean hasMoreElements();

    Tuple nextElement();

    @Override
    void close();
}
