package com.gallavio.folders

import java.io.Serializable

/**
 * The folders from the first one opened down to the current one, which is the last entry.
 * startsAtRoot tells whether the first entry is the user's root folder, so isRootFolder stays
 * right after going down and back up again.
 */
data class FolderPath(
    val entries: List<FolderPathEntry>,
    private val startsAtRoot: Boolean
) : Serializable {

    /**
     * A path holding only the given folder, which is the root folder when isRoot is true.
     */
    constructor(folder: Folder, isRoot: Boolean) :
            this(listOf(FolderPathEntry(folder.name, folder.id, folder.shared)), isRoot)

    data class Folder(val id: String, val name: String, val shared: Boolean) : Serializable

    /**
     * True when the current folder is the root folder.
     */
    val isRootFolder: Boolean
        get() = startsAtRoot && entries.size == 1

    /**
     * True when the current folder has a public link.
     */
    val isShared: Boolean
        get() = entries.lastOrNull()?.isShared ?: false

    /**
     * The current folder's guid; empty for the empty path.
     */
    fun guid(): String = entries.lastOrNull()?.guid ?: ""

    /**
     * The current folder's name; empty for the empty path.
     */
    fun name(): String = entries.lastOrNull()?.name ?: ""

    fun isEmpty(): Boolean = entries.isEmpty()

    fun hasParent(): Boolean = entries.size > 1

    /**
     * The path one level up; a path without a parent is returned as it is.
     */
    fun pathToParent(): FolderPath =
        if (hasParent()) copy(entries = entries.dropLast(1)) else this

    /**
     * The path ending at the given entry of this path; an entry not in the path gives this path.
     */
    fun pathToParent(entry: FolderPathEntry): FolderPath {
        val index = entries.indexOf(entry)
        return if (index < 0) this else copy(entries = entries.subList(0, index + 1).toList())
    }

    fun pathToChildFolder(entry: FolderPathEntry): FolderPath = copy(entries = entries + entry)

    /**
     * The same path with the current folder's shared flag set to shared.
     */
    fun shared(shared: Boolean): FolderPath =
        if (isEmpty()) this else copy(entries = entries.dropLast(1) + entries.last().copy(isShared = shared))

    companion object {
        /**
         * No folder open yet.
         */
        val EMPTY = FolderPath(emptyList(), false)
    }
}
