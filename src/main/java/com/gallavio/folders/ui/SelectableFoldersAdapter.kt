/*
 * Wraps a FoldersAdapter as a RecyclerView adapter and adds selection behaviour on top of it. View
 * creation, item count, view types and the base row binding are all delegated to the wrapped
 * adapter, so positions and holder classes stay the same in both. On each bind, this adapter
 * attaches long-click handlers, paints the row background from the selection predicates and hides
 * the row menu while multiselect is on. It then hands the row to the wrapped adapter. New
 * predicates and the multiselect flag come in through updateSelections, and rows show them only
 * after they are bound again.
 */
package com.gallavio.folders.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import co.movistar.cloud.R
import com.gallavio.client.customization.Customization
import com.gallavio.domain.service.IImageUrlProvider
import com.gallavio.domain.service.ImageLoader
import com.gallavio.folders.FoldersViewRepository.Entry
import com.gallavio.folders.FoldersViewRepository.FolderEntry
import com.gallavio.folders.FoldersViewRepository.Item

/**
 * The primary constructor takes a FoldersAdapter that is already built; by default nothing is
 * selected and multiselect is off.
 */
class SelectableFoldersAdapter(
        private val adapter: FoldersAdapter,
        private val itemLongClickHandler: (Item) -> Unit = {},
        private val folderLongClickHandler: (FolderEntry) -> Unit = {},
        private var isFileSelected: (Item) -> Boolean = { false },
        private var isFolderSelected: (FolderEntry) -> Boolean = { false },
        private var isMultiselectEnabled: Boolean = false
) : RecyclerView.Adapter<EntryViewHolder>() {

    // Secondary constructor (delegation)
    constructor(
            entries: List<Entry>,
            context: Context,
            itemClickHandler: (Item) -> Unit,
            folderClickHandler: (FolderEntry) -> Unit,
            folderEntryMenuCallback: FolderEntryMenuCallback?,
            fileEntryMenuCallback: FileEntryMenuCallback?,
            imageLoader: ImageLoader,
            imageUrlProvider: IImageUrlProvider,
            customization: Customization,
            itemLongClickHandler: (Item) -> Unit = {},
            folderLongClickHandler: (FolderEntry) -> Unit = {},
            isFileSelected: (Item) -> Boolean = { false },
            isFolderSelected: (FolderEntry) -> Boolean = { false }
    ) : this(
            adapter = FoldersAdapter(
                    entries = entries,
                    context = context,
                    itemClickHandler = itemClickHandler,
                    folderClickHandler = folderClickHandler,
                    folderEntryMenuCallback = folderEntryMenuCallback,
                    fileEntryMenuCallback = fileEntryMenuCallback,
                    imageLoader = imageLoader,
                    imageUrlProvider = imageUrlProvider,
                    customization = customization
            ),
            itemLongClickHandler = itemLongClickHandler,
            folderLongClickHandler = folderLongClickHandler,
            isFileSelected = isFileSelected,
            isFolderSelected = isFolderSelected
    )

    // Replaces all three selection inputs together. It calls no notify method, so rows that are
    // already bound keep their old backgrounds and menu visibility until the caller asks the
    // RecyclerView to rebind them.
    fun updateSelections(
            isMultiselectEnabled: Boolean,
            foldersSelection: (FolderEntry) -> Boolean,
            filesSelection: (Item) -> Boolean
    ) {
        this.isMultiselectEnabled = isMultiselectEnabled
        this.isFileSelected = filesSelection
        this.isFolderSelected = foldersSelection
    }

    // Returns the wrapped adapter's list itself, so an index into it is the same as an adapter
    // position here.
    fun entries() = adapter.entries

    override fun getItemCount() = adapter.itemCount

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EntryViewHolder {
        return adapter.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: EntryViewHolder, position: Int) {
        // The view type decides which casts are made below: a folder type must come with a
        // FolderEntry at that position and a FolderViewHolder, or the cast throws
        // ClassCastException.
        val viewType = getItemViewType(position)

        when (viewType) {
            FoldersAdapter.VIEW_TYPE_FOLDER -> {
                val entry = adapter.entries[position] as FolderEntry
                val folderHolder = holder as FolderViewHolder

                // Returning true consumes the long press, so Android does not also deliver a
                // normal click for the same gesture.
                folderHolder.view.setOnLongClickListener {
                    folderLongClickHandler(entry)
                    true
                }

                folderHolder.view.setBackgroundColor(
                        retrieveBackgroundColor { isFolderSelected(entry) }
                )

                // INVISIBLE rather than GONE keeps the menu's space, so the row layout does not
                // shift when multiselect is switched on or off.
                folderHolder.menu.visibility = if (isMultiselectEnabled) View.INVISIBLE else View.VISIBLE
            }
            // Any other view type matches neither branch and gets only the wrapped adapter's
            // binding, with no long-click handler or selection colour.
            FoldersAdapter.VIEW_TYPE_ITEM -> {
                val entry = adapter.entries[position] as Item
                val itemHolder = holder as ItemViewHolder

                itemHolder.view.setOnLongClickListener {
                    itemLongClickHandler(entry)
                    true
                }

                itemHolder.view.setBackgroundColor(
                        retrieveBackgroundColor { isFileSelected(entry) }
                )

                itemHolder.menu.visibility = if (isMultiselectEnabled) View.INVISIBLE else View.VISIBLE
            }
        }

        // Runs after the selection changes, so anything the wrapped adapter sets on these same
        // views replaces what was set above.
        adapter.onBindViewHolder(holder, position)
    }

    override fun getItemViewType(position: Int) = adapter.getItemViewType(position)

    // Takes a lambda and calls it once per bind; picks the selected overlay colour when it returns
    // true and the unselected background colour otherwise, using the wrapped adapter's context
    // resources.
    private fun retrieveBackgroundColor(isSelected: () -> Boolean): Int {
        return if (isSelected()) {
            adapter.context.resources.getColor(R.color.folders_selected_item_overlay)
        } else {
            adapter.context.resources.getColor(R.color.folders_unselected_item_background)
        }
    }
}
