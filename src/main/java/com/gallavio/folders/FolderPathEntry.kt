package com.gallavio.folders

import java.io.Serializable

/**
 * One folder of a FolderPath: its shown name, its server guid and whether it has a public link.
 */
data class FolderPathEntry(
    val name: String,
    val guid: String,
    val isShared: Boolean
) : Serializable
