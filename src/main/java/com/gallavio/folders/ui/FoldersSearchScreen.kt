/*
 * Searches a folder's items as the user submits text and lets a tapped result play. onCreate
 * builds a FoldersViewRepository over local search, delete and download handlers, then each editor
 * action on the query field starts a search whose items replace both the results field and the
 * list's adapter. Because both come from the same items, a tapped list position indexes the same
 * item whose name was shown. Every search subscription goes into one CompositeDisposable that
 * onDestroy disposes.
 */
package com.gallavio.folders.ui

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView

import androidx.appcompat.app.AppCompatActivity

import co.movistar.cloud.R

import com.gallavio.analytics.Analytics
import com.gallavio.analytics.constants.Event
import com.gallavio.client.controller.PreviewerOption
import com.gallavio.client.controller.ServerCaps
import com.gallavio.folders.FoldersViewRepository
import com.gallavio.folders.LocalFileDeleteHandler
import com.gallavio.folders.LocalFileDownloadHandler
import com.gallavio.folders.LocalFoldersSearchProvider
import com.gallavio.ui.CompositionRoot
import com.gallavio.util.Log

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Searches the items of a folder and of its subfolders (the folder whose id is in the
 * "EXTRA_FOLDER_ID" extra) for part of their name, in the device's copy of the folders and items.
 * A result opens as a file opens in the folders browser.
 */
class FoldersSearchScreen : AppCompatActivity() {

    companion object {
        private const val EXTRA_FOLDER_ID = "EXTRA_FOLDER_ID"
        private val TAG_LOG: String = FoldersSearchScreen::class.java.simpleName
    }

    /**
     * Holds every search subscription so onDestroy can stop results from arriving after the
     * activity is gone.
     */
    private val disposables = CompositeDisposable()
    /**
     * Read by the click listener; it starts empty, so no row can be tapped before the first search
     * delivers.
     */
    private var results: List<FoldersViewRepository.Item> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.actfolderssearch)

        // The !! makes a start without the extra fail at once; the id stays a string for searching
        // and becomes a Long only when a result opens, where a non-numeric id would throw.
        val folderId = intent.getStringExtra(EXTRA_FOLDER_ID)!!
        val repository = FoldersViewRepository(LocalFoldersSearchProvider(), LocalFileDeleteHandler(),
                LocalFileDownloadHandler(), CompositionRoot.getMediaClient(), CompositionRoot.getFolderClient(),
                ServerCaps.from(CompositionRoot.getConfiguration()))
        val list = findViewById<ListView>(R.id.folderssearch_results)
        // Opens the tapped item with the searched folder as its parent, as a file tap in the
        // folders browser does.
        list.setOnItemClickListener { _, _, position, _ ->
            val item = results[position]
            CompositionRoot.getItemPlayer().playItem(
                    item.guid, item.mediaType, PreviewerOption(true, folderId.toLong()), this)
            Analytics.getMonitor().sendEvent(Event.FOLDERS_ITEM_OPEN)
        }

        // Every editor action, whatever its action id, starts a new search with the field's
        // current text.
        findViewById<EditText>(R.id.folderssearch_query).setOnEditorActionListener { query, _, _ ->
            disposables.add(repository.searchRecursiveFolderItems(query.text.toString(), folderId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ items ->
                        results = items
                        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, items.map { it.name })
                    }, { Log.error(TAG_LOG, "Cannot search folder $folderId", it) }))
            // Returning true marks the editor action as handled.
            true
        }
    }

    override fun onDestroy() {
        // Disposing before super.onDestroy stops pending searches from touching the list of a
        // destroyed activity.
        disposables.dispose()
        super.onDestroy()
    }
}
