/*
 * FolderIntent variant carrying a set of file guids, so duplicates collapse.
 */
package com.gallavio.folders

class AddToCurrentFolder(val fileGuids: Set<String>): FolderIntent()
