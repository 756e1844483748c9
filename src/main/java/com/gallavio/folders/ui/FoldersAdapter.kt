/*
 * Turns the repository's entry list into RecyclerView rows that all share one row layout.
 * getItemViewType picks a type from the entry's class. onCreateViewHolder inflates the layout into
 * an ItemViewHolder for files and a FolderViewHolder for everything else, and onBindViewHolder
 * fills icon, title, subtitle and tap listener from the entry itself. The row's more button is
 * wired by bindFolderMenu or bindFileMenu, which either hide it or make it build a fresh PopupMenu
 * on each tap through bindMenu and showOnly. Each public constructor reaches the private one,
 * filling the handlers and callbacks it leaves out with an empty lambda or null.
 */
package com.gallavio.folders.ui

import android.content.Context
import android.text.format.DateFormat
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.movistar.cloud.R
import com.gallavio.client.customization.Customization
import com.gallavio.domain.service.IImageUrlProvider
import com.gallavio.domain.service.ImageLoader
import com.gallavio.folders.FoldersViewRepository.Entry
import com.gallavio.folders.FoldersViewRepository.FolderEntry
import com.gallavio.folders.FoldersViewRepository.Item

import java.util.Date

/**
 * Shows folder entries (view type 0), file items (view type 1) and any other entry kind (view
 * type 2, shown like a folder). A tap on a row calls onClick and then the handler of its kind; the
 * "more" button of a row opens its menu, or is hidden when there is no menu callback for its kind.
 */
class FoldersAdapter private constructor(
    val entries: List<Entry>,
    val context: Context,
    private val onClick: (Entry) -> Unit,
    private val onClickFolder: ((FolderEntry) -> Unit)?,
    private val onClickFile: ((Item) -> Unit)?,
    private val onClickHomeNetFolder: ((Entry) -> Unit)?,
    private val folderEntryMenuCallback: FolderEntryMenuCallback?,
    private val fileEntryMenuCallback: FileEntryMenuCallback?
) : RecyclerView.Adapter<EntryViewHolder>() {

    /**
     * For the folders browser: rows with menus.
     */
    constructor(
        entries: List<Entry>,
        context: Context,
        itemClickHandler: (Item) -> Unit,
        folderClickHandler: (FolderEntry) -> Unit,
        folderEntryMenuCallback: FolderEntryMenuCallback?,
        fileEntryMenuCallback: FileEntryMenuCallback?,
        imageLoader: ImageLoader,
        imageUrlProvider: IImageUrlProvider,
        customization: Customization
    ) : this(entries, context, {}, folderClickHandler, itemClickHandler, null, folderEntryMenuCallback, fileEntryMenuCallback)

    /**
     * For pickers: rows without menus; a null handler leaves rows of that kind without an action.
     */
    constructor(
        entries: List<Entry>,
        context: Context,
        onClick: (Entry) -> Unit,
        onClickFolder: (FolderEntry) -> Unit,
        onClickFile: ((Item) -> Unit)?,
        onClickHomeNetFolder: ((Entry) -> Unit)?,
        imageLoader: ImageLoader,
        imageUrlProvider: IImageUrlProvider,
        customization: Customization
    ) : this(entries, context, onClick, onClickFolder, onClickFile, onClickHomeNetFolder, null, null)

    override fun getItemCount(): Int = entries.size

    /**
     * The class checks run in order, and any entry that is neither a FolderEntry nor an Item gets
     * VIEW_TYPE_OTHER.
     */
    override fun getItemViewType(position: Int): Int = when (entries[position]) {
        is FolderEntry -> VIEW_TYPE_FOLDER
        is Item -> VIEW_TYPE_ITEM
        else -> VIEW_TYPE_OTHER
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EntryViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; every view type
        // inflates this same layout.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.vwfolders_entry_row, parent, false)
        // VIEW_TYPE_OTHER falls through to FolderViewHolder, so other entries reuse the folder
        // row; binding later decides by the entry, not by the holder class.
        return if (viewType == VIEW_TYPE_ITEM) ItemViewHolder(view) else FolderViewHolder(view)
    }

    override fun onBindViewHolder(holder: EntryViewHolder, position: Int) {
        val entry = entries[position]
        // The title is set for every kind before the branch, so only icon, subtitle, listener and
        // menu differ per kind.
        holder.title.text = entry.name

        when (entry) {
            is FolderEntry -> {
                holder.icon.setImageResource(R.drawable.empty_folders)
                holder.subtitle.text = formatDate(entry.date)
                // The listener is replaced on every bind, so a recycled row never runs the handler
                // of the entry it showed before; onClick runs first, the folder handler only when
                // it is non-null.
                holder.view.setOnClickListener {
                    onClick(entry)
                    onClickFolder?.invoke(entry)
                }
                // Either installs the folder menu on the more button or hides it when there is no
                // folder callback.
                bindFolderMenu(holder.menu, entry)
            }
            is Item -> {
                // The icon comes from the media type string, so files of the same type share an
                // icon.
                holder.icon.setImageResource(iconFor(entry.mediaType))
                // The subtitle is the file size in the locale's short form, then a middle dot,
                // then the formatted date.
                holder.subtitle.text = "${Formatter.formatShortFileSize(context, entry.size)} · ${formatDate(entry.date)}"
                holder.view.setOnClickListener {
                    onClick(entry)
                    onClickFile?.invoke(entry)
                }
                bindFileMenu(holder.menu, entry)
            }
            else -> {
                // Entries of any other kind show the folder icon and have no size, only a date.
                holder.icon.setImageResource(R.drawable.empty_folders)
                holder.subtitle.text = formatDate(entry.date)
                holder.view.setOnClickListener {
                    onClick(entry)
                    onClickHomeNetFolder?.invoke(entry)
                }
                // Other entries never get a menu, whatever callbacks the adapter holds.
                holder.menu.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * date is taken as milliseconds since the epoch, as Date(long) expects, and the pattern
     * follows the user's locale and date setting.
     */
    private fun formatDate(date: Long): String = DateFormat.getDateFormat(context).format(Date(date))

    /**
     * Matching is exact and case-sensitive, so "picture" or "image" gets the gallery icon while
     * "Image" or an empty string falls to the agenda icon.
     */
    private fun iconFor(mediaType: String): Int = when (mediaType) {
        "picture", "image" -> android.R.drawable.ic_menu_gallery
        "video" -> android.R.drawable.ic_media_play
        else -> android.R.drawable.ic_menu_agenda
    }

    private fun bindFolderMenu(menuView: View, entry: FolderEntry) {
        // The elvis return hides the button and ends the function, since hideMenu returns Unit;
        // nothing after it runs without a callback.
        val callback = folderEntryMenuCallback ?: return hideMenu(menuView)
        // Only these four ids stay visible; prepare then hides share-link unless the callback
        // enables it and delete-link unless the folder is shared.
        bindMenu(menuView, R.menu.menu_folders, intArrayOf(R.id.menuid_rename_folder,
            R.id.menuid_share_link_folder, R.id.menuid_delete_link_folder, R.id.menuid_delete_folder), { menu ->
            menu.findItem(R.id.menuid_share_link_folder)?.isVisible = callback.isShareLinkFolderEnabled()
            menu.findItem(R.id.menuid_delete_link_folder)?.isVisible = entry.isShared
        }) {
            // Each branch yields the callback's Boolean as the click result; an unknown id yields
            // false, so PopupMenu treats the click as unhandled.
            when (it) {
                R.id.menuid_rename_folder -> callback.onRenameFolderSelected(entry)
                R.id.menuid_share_link_folder -> callback.onShareLinkFolderSelected(entry)
                R.id.menuid_delete_link_folder -> callback.onDeleteLinkFolderSelected(entry)
                R.id.menuid_delete_folder -> callback.onDeleteFolderSelected(entry)
                else -> false
            }
        }
    }

    private fun bindFileMenu(menuView: View, item: Item) {
        val callback = fileEntryMenuCallback ?: return hideMenu(menuView)
        // The file menu reuses the multiselect menu resource but keeps only the four listed
        // actions, with no prepare step.
        bindMenu(menuView, R.menu.menu_multiselect_folders, intArrayOf(R.id.menuid_multiselect_move,
            R.id.menuid_multiselect_remove_from_folder, R.id.menuid_multiselect_download, R.id.menuid_multiselect_delete)) {
            when (it) {
                R.id.menuid_multiselect_move -> callback.onMoveToFolderSelected(item)
                R.id.menuid_multiselect_remove_from_folder -> callback.onRemoveFromFolderSelected(item)
                R.id.menuid_multiselect_download -> callback.onDownloadSelected(item)
                R.id.menuid_multiselect_delete -> callback.onDeleteSelected(item)
                else -> false
            }
        }
    }

    /**
     * Only hides the button when there is no callback: when there is one, the visibility set by a
     * wrapping adapter is kept.
     */
    private fun hideMenu(menuView: View) {
        menuView.visibility = View.INVISIBLE
        // Clearing the listener stops a recycled row from still opening the menu of the entry it
        // showed before.
        menuView.setOnClickListener(null)
    }

    /**
     * A popup of the menu's given items on the row's "more" button.
     */
    private fun bindMenu(menuView: View, menuRes: Int, itemIds: IntArray,
                         prepare: (Menu) -> Unit = {}, onItem: (Int) -> Boolean) {
        // The popup is inflated anew on every tap, so visibility changes made by prepare never
        // carry over to another row or tap.
        menuView.setOnClickListener { anchor ->
            PopupMenu(context, anchor).apply {
                inflate(menuRes)
                // showOnly runs before prepare, so prepare can only hide items further or re-show
                // them; for a folder, share-link ends visible only when both the id list and the
                // callback allow it.
                showOnly(menu, *itemIds)
                prepare(menu)
                setOnMenuItemClickListener { onItem(it.itemId) }
                show()
            }
        }
    }

    /**
     * Walks only top-level items and hides each one whose id is not listed; a menu of six items
     * with four listed ids shows four.
     */
    private fun showOnly(menu: Menu, vararg itemIds: Int) {
        for (index in 0 until menu.size()) {
            val menuItem = menu.getItem(index)
            menuItem.isVisible = menuItem.itemId in itemIds
        }
    }

    /**
     * The values getItemViewType returns; only VIEW_TYPE_ITEM gets a holder class of its own.
     */
    companion object {
        const val VIEW_TYPE_FOLDER = 0
        const val VIEW_TYPE_ITEM = 1
        const val VIEW_TYPE_OTHER = 2
    }
}

/**
 * A row of FoldersAdapter: view is the whole row, menu its "more" button.
 */
abstract class EntryViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Each lookup ends in !!, so a layout lacking any of the four ids fails when the holder is
     * created rather than at bind time.
     */
    val icon: ImageView = view.findViewById<ImageView>(R.id.vwfolders_row_icon)!!
    val title: TextView = view.findViewById<TextView>(R.id.vwfolders_row_title)!!
    val subtitle: TextView = view.findViewById<TextView>(R.id.vwfolders_row_subtitle)!!
    val menu: View = view.findViewById<View>(R.id.vwfolders_row_menu)!!
}

/**
 * Both holders add nothing to EntryViewHolder and differ only by class.
 */
class FolderViewHolder(view: View) : EntryViewHolder(view)

class ItemViewHolder(view: View) : EntryViewHolder(view)
