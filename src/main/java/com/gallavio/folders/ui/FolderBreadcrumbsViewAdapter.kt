/*
 * Connects a breadcrumbs view to a folder path. updateState copies the path, rebuilds one
 * breadcrumb item per path entry, stores the multiselect flag and then sets visibility from both.
 * A tap on any breadcrumb, whether back or forward, becomes an OpenFolder intent that callers
 * receive through intents().
 */
package com.gallavio.folders.ui

import android.view.View

import com.gallavio.folders.FolderPath
import com.jakewharton.rxrelay2.PublishRelay

import io.reactivex.Observable

import moe.feng.common.view.breadcrumbs.BreadcrumbsView
import moe.feng.common.view.breadcrumbs.DefaultBreadcrumbsCallback

class FolderBreadcrumbsViewAdapter(val view: BreadcrumbsView, val hideRoot: Boolean) {

    sealed class Intent {
        class OpenFolder(val folderPath: FolderPath): Intent()
    }

    private var currentPath: FolderPath? = null

    private var multiselectEnabled: Boolean = false

    private val intents: PublishRelay<Intent> = PublishRelay.create()

    init {
        // Both callbacks emit the same intent, so subscribers handle going back and jumping ahead
        // alike.
        view.setCallback(object : DefaultBreadcrumbsCallback<FolderBreadcrumbItem>() {
            override fun onNavigateBack(item: FolderBreadcrumbItem, position: Int) {
                intents.accept(Intent.OpenFolder(item.path))
            }

            override fun onNavigateNewLocation(item: FolderBreadcrumbItem, position: Int) {
                intents.accept(Intent.OpenFolder(item.path))
            }
        })
    }

    /**
     * Order matters: updateVisibility reads the fields that both setters write, and it replaces
     * the VISIBLE that setPath forces.
     */
    fun updateState(path: FolderPath, multiselect: Boolean) {
        setPath(path)
        setMultiselect(multiselect)

        updateVisibility()
    }

    /**
     * Before the first updateState there is no path, so EMPTY is returned.
     */
    fun getPath(): FolderPath = currentPath ?: FolderPath.EMPTY

    /**
     * The relay keeps no history, so subscribers only see taps made after they subscribe.
     */
    fun intents(): Observable<Intent> = intents

    // While multiselect is active the breadcrumbs keep their space but are not shown
    private fun updateVisibility() {
        val size = currentPath?.entries?.size ?: 0
        // Example: with hideRoot true and a one-entry path, visible is false, so the view is GONE
        // even without multiselect.
        val visible = !(hideRoot && size <= 1)

        view.visibility = if (visible && multiselectEnabled) {
            View.INVISIBLE
        } else if (!visible || multiselectEnabled) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    private fun setMultiselect(multiselect: Boolean) {
        multiselectEnabled = multiselect
    }

    private fun setPath(newPath: FolderPath) {
        // An equal path skips both the copy and the rebuild of the items.
        if (newPath == currentPath) {
            return
        }

        currentPath = newPath.copy()

        currentPath?.let {
            view.visibility = View.VISIBLE

            val items = it.entries.map { entry ->
                FolderBreadcrumbItem(name = entry.name, path = it.pathToParent(entry))
            }.toList()
            view.setItems(items)
        }
    }
}
