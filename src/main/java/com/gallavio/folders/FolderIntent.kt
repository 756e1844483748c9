/*
 * The intents fall into navigation and screen status, folder edits, file operations, multiselect
 * and public links. They are plain classes, not data classes, so two intents with equal fields are
 * never equal.
 */
package com.gallavio.folders

/**
 * What the folders screen asks its view model to do. FoldersViewModel turns each one into an
 * Action; guids are the server folder and file ids as strings.
 */
sealed class FolderIntent

object InitializeWithRoot : FolderIntent()
class InitializeWithFolder(val folderGuid: String) : FolderIntent()
/**
 * Carries one entry, not a path; FolderPath.pathToChildFolder appends such an entry.
 */
class OpenSubFolder(val folder: FolderPathEntry) : FolderIntent()
/**
 * Carries a whole path, such as a FolderBreadcrumbItem's, keeping its startsAtRoot flag.
 */
class OpenFolder(val folderPath: FolderPath) : FolderIntent()
object BackFolder : FolderIntent()
object ReloadCurrentFolder : FolderIntent()
object ScreenVisible : FolderIntent()
class NetworkStatusChanged(val isConnected: Boolean) : FolderIntent()

class CreateFolder(val folderName: String) : FolderIntent()
class DeleteFolder(val folderGuid: String) : FolderIntent()
/**
 * Carries no guid, so its folder must come from the view model's state.
 */
object DeleteCurrentFolder : FolderIntent()
class RenameFolder(val folderGuid: String, val folderName: String) : FolderIntent()
class RenameCurrentFolder(val folderName: String) : FolderIntent()

/**
 * A Set, so a guid named twice counts once.
 */
class RemoveFilesFromFolder(val fileGuids: Set<String>) : FolderIntent()
class MoveFilesToFolder(val fileGuids: Set<String>, val toFolderPath: FolderPath) : FolderIntent()
class DeleteFile(val fileGuid: String) : FolderIntent()
class DownloadFiles(val fileGuids: Set<String>, val bwsForced: Boolean) : FolderIntent()

object EnterMultiselect : FolderIntent()
class ToggleFileSelect(val fileGuid: String) : FolderIntent()
class ToggleFolderSelect(val folderGuid: String) : FolderIntent()
object DismissAllSelections : FolderIntent()
object SelectAll : FolderIntent()
object DeleteSelected : FolderIntent()

class ShareLinkFolder(val folderGuid: String) : FolderIntent()
object ShareLinkCurrent : FolderIntent()
class DeleteLinkFolder(val folderGuid: String) : FolderIntent()
object DeleteLinkCurrent : FolderIntent()
