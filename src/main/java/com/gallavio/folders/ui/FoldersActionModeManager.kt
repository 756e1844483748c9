/*
 * Drives an Android contextual ActionMode for multi-selection from the ModelState given to
 * render(). render() starts or finishes the mode to match isMultiselectActive, copies the
 * selection counts into fields, and then refreshes the menu and title. The callback reads those
 * count fields in onPrepareActionMode to decide which menu items show, and forwards item clicks to
 * the constructor lambdas. When the mode is destroyed, whether by render() or by the user,
 * actionMode is cleared and onActionModeDismissed runs.
 */
package com.gallavio.folders.ui

import android.app.Activity
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import co.movistar.cloud.R
import com.gallavio.android.controller.BusNotifiedActionModeCallback
import com.gallavio.client.localization.Localization

/**
 * Manages the contextual ActionMode used for multi-selection of folders and files.
 * Receives state via render() and action callbacks.
 */
class FoldersActionModeManager(
    val localization: Localization,
    val onActionModeDismissed: () -> Unit = {},
    val onSelectAll: () -> Unit = {},
    val onDeselectAll: () -> Unit = {},
    val onShareSelected: () -> Unit = {},
    val onDeleteSelected: () -> Unit = {},
    val onMoveSelected: () -> Unit = {},
    val onRemoveSelected: () -> Unit = {},
    val onDownloadSelected: () -> Unit = {}
) {
    // Non-null only while a mode is live, because onDestroyActionMode sets it back to null.
    var actionMode: ActionMode? = null
    // These counts are shared with the callback's onPrepareActionMode and are written only by
    // render().
    var foldersSelected = 0
    var filesSelected = 0
    var totalItems = 0

    fun render(activity: Activity?, modelState: ModelState) {
        if (actionMode != null && !modelState.isMultiselectActive) {
            actionMode?.finish()
        }

        if (actionMode == null && modelState.isMultiselectActive) {
            actionMode = activity?.startActionMode(object : BusNotifiedActionModeCallback() {
                override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                    super.onCreateActionMode(mode, menu)
                    mode?.menuInflater?.inflate(R.menu.menu_multiselect_folders, menu)
                    return true
                }

                override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                    super.onPrepareActionMode(mode, menu)
                    val foldersAreSelected = foldersSelected > 0
                    val filesAreSelected = filesSelected > 0
                    val onlyFilesAreSelected = !foldersAreSelected && filesAreSelected
                    // For example, 2 folders plus 3 files with 5 entries hides Select all, and an
                    // empty list with nothing selected (0 == 0) hides it too.
                    val allItemsAreSelected = foldersSelected + filesSelected == totalItems

                    menu?.findItem(R.id.menuid_multiselect_selectnone)?.isVisible = foldersAreSelected || filesAreSelected
                    menu?.findItem(R.id.menuid_multiselect_selectall)?.isVisible = !allItemsAreSelected
                    // Share, move, download and remove show only when files alone are selected, so
                    // any selected folder hides all four.
                    menu?.findItem(R.id.menuid_multiselect_share)?.isVisible = onlyFilesAreSelected
                    menu?.findItem(R.id.menuid_multiselect_delete)?.isVisible = foldersAreSelected || filesAreSelected
                    menu?.findItem(R.id.menuid_multiselect_move)?.isVisible = onlyFilesAreSelected
                    menu?.findItem(R.id.menuid_multiselect_download)?.isVisible = onlyFilesAreSelected
                    menu?.findItem(R.id.menuid_multiselect_remove_from_folder)?.isVisible = onlyFilesAreSelected
                    return true
                }

                override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
                    super.onActionItemClicked(mode, item)
                    when (item?.itemId) {
                        R.id.menuid_multiselect_selectall -> onSelectAll()
                        R.id.menuid_multiselect_selectnone -> onDeselectAll()
                        R.id.menuid_multiselect_share -> onShareSelected()
                        R.id.menuid_multiselect_delete -> onDeleteSelected()
                        R.id.menuid_multiselect_move -> onMoveSelected()
                        R.id.menuid_multiselect_remove_from_folder -> onRemoveSelected()
                        R.id.menuid_multiselect_download -> onDownloadSelected()
                    }
                    // Returns true for every click, including ids that match no branch.
                    return true
                }

                override fun onDestroyActionMode(mode: ActionMode?) {
                    super.onDestroyActionMode(mode)
                    // Clearing the field lets a later render() with multiselect active start a
                    // fresh mode.
                    actionMode = null
                    onActionModeDismissed()
                }
            })
        }

        // The counts are updated after the mode is started or finished, so the invalidate() below
        // prepares the menu again with the current values.
        foldersSelected = modelState.selectedFolderGuids.size
        filesSelected = modelState.selectedFilesGuids.size
        totalItems = modelState.entries.size

        actionMode?.invalidate()
        // The title uses the combined count, so 1 folder and 2 files gives 3, and with nothing
        // selected it shows a prompt string.
        actionMode?.title = if (foldersSelected + filesSelected > 0)
            localization.getLanguageWithNumber("actionbar_items_selected", foldersSelected + filesSelected)
        else
            localization.getLanguage("actionbar_select_items")
    }
}
