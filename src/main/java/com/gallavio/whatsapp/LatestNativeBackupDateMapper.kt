/*
 * Turns the list of text database files into the newest lastModified time among them, and logs
 * that time with the owning function's database folder.
 */
package com.gallavio.whatsapp

import com.gallavio.util.Log
import io.reactivex.functions.Function
import java.io.File

/**
 * Picks the newest modification date among the native text database files.
 */
internal class LatestNativeBackupDateMapper(private val function: LatestNativeBackupDateFunction) : Function<List<File>, Long> {

    override fun apply(textDatabaseFiles: List<File>): Long {
        // maxOf throws on an empty list, so the list must hold at least one file.
        val latest = textDatabaseFiles.maxOf { it.lastModified() }
        Log.trace(TAG_LOG, "Latest native backup date in ${function.whatsAppFileSystemInfo.databaseFolder}: $latest")
        return latest
    }

    companion object {
        private const val TAG_LOG = "LatestNativeBackupDateMapper"
    }
}
