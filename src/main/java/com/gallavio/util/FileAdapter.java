/*
 * Wraps one java.io.File built from a path; exists() checks the disk on each call.
 */
package com.gallavio.util;

import java.io.File;

/**
 * A file given by its path.
 */
public class FileAdapter {

    private final File file;

    public FileAdapter(String path) {
        this.file = new File(path);
    }

    public File getFile() {
        return file;
    }

    public String getPath() {
        return file.getPath();
    }

    public boolean exists() {
        return file.exists();
    }
}
