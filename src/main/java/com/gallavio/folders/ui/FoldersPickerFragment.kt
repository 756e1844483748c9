/*
 * Shows a folder browser and lets the user pick a folder, driving a FoldersPickerViewModel through
 * a stream of intents. onStart builds a fresh PublishSubject, hands it to the proxy, and feeds it
 * from breadcrumb taps, list taps, the create-folder menu and back presses. It renders each
 * distinct view state on the main thread. render clears every widget and then shows one of the
 * spinner, the empty text or the list. getResult and onBackPressed read the proxy's latest state,
 * and the subject exists only from onStart on, since onStop completes it.
 */
package com.gallavio.folders.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.movistar.cloud.R

import com.gallavio.android.activities.BasicFragment
import com.gallavio.client.controller.Controller
import com.gallavio.client.controller.ServerCaps
import com.gallavio.client.controller.ToastUtils
import com.gallavio.client.localization.Localization
import com.gallavio.folders.FolderPath
import com.gallavio.folders.FolderPathEntry
import com.gallavio.folders.FoldersSearchProvider
import com.gallavio.folders.FoldersViewRepository
import com.gallavio.folders.LocalFileDeleteHandler
import com.gallavio.folders.LocalFileDownloadHandler
import com.gallavio.folders.picker.FoldersPickerViewModel
import com.gallavio.folders.ui.helpers.CreateFolderHelper
import com.gallavio.ui.CompositionRoot

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject

import moe.feng.common.view.breadcrumbs.BreadcrumbsView

@Suppress("TooManyFunctions")
class FoldersPickerFragment : BasicFragment() {

    companion object {
        val TAG_LOG: String = FoldersPickerFragment::class.java.simpleName
    }

    lateinit var viewModelProxy: FoldersPickerViewModelProxy
    lateinit var subject: PublishSubject<FoldersPickerViewModel.Intent>
    val localization: Localization = CompositionRoot.getLocalization()
    var folderBreadcrumbsViewAdapter: FolderBreadcrumbsViewAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without this call onCreateOptionsMenu is never called, so the create-folder item would
        // not appear.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fra_folders_picker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout manager is set once per view, while bindRecyclerView replaces the adapter on
        // each non-empty render.
        this.view!!.findViewById<RecyclerView>(R.id.folders_picker_recyclerview).let {
            it.layoutManager = LinearLayoutManager(context)
        }
    }
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_folder_picker_fragment, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menuid_create_folder -> {
                handleCreateFolder()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onStart() {
        super.onStart()

        // A new subject is needed on each start because onStop completes the old one, and a
        // completed subject drops any later onNext.
        subject = PublishSubject.create()
        viewModelProxy = ViewModelProviders.of(this).get(FoldersPickerViewModelProxy::class.java)

        viewModelProxy.processIntents(subject)

        view!!.findViewById<BreadcrumbsView>(R.id.breadcrumbs_view).let {
            folderBreadcrumbsViewAdapter = FolderBreadcrumbsViewAdapter(it, false)
            folderBreadcrumbsViewAdapter?.let {
                // Only breadcrumb OpenFolder intents are forwarded, turned into the view model's
                // OpenFolder with the same path.
                it.intents()
                    .ofType(FolderBreadcrumbsViewAdapter.Intent.OpenFolder::class.java)
                    .map { intent -> FoldersPickerViewModel.Intent.OpenFolder(intent.folderPath)  }
                    .subscribe(subject)
            }
        }

        // distinctUntilChanged skips a state equal to the previous one, so equal consecutive
        // states do not redraw or repeat a toast; observeOn is needed because render touches
        // views.
        cd().add(viewModelProxy.viewStates
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { render(it) })

        // open the root folder when init reports success
        if (viewModelProxy.init {
                // The factory is only passed to init, and init decides whether it runs.
                createFoldersPickerViewModel()
            }) {
            // processIntents was already given the subject, so this intent is not lost; a
            // PublishSubject does not replay events to later subscribers.
            subject.onNext(FoldersPickerViewModel.Intent.OpenRootFolder)
        }
    }

    override fun onStop() {
        super.onStop()
        // Ends the intent stream; the next onStart creates a new subject.
        subject.onComplete()
    }

    private fun createFoldersPickerViewModel(): FoldersPickerViewModel {
        // The picker uses no search, so NoSearchProvider is passed with the local delete and
        // download handlers.
        val repository = FoldersViewRepository(
        FoldersSearchProvider.NoSearchProvider,
        LocalFileDeleteHandler(),
        LocalFileDownloadHandler(),
        CompositionRoot.getMediaClient(),
        CompositionRoot.getFolderClient(),
        ServerCaps.from(CompositionRoot.getConfiguration())
        )
        return FoldersPickerViewModel(repository)

    }

    /**
     * The backslash makes a literal "${APP_NAME}", so "Save to ${APP_NAME}" with app_name "Files"
     * becomes "Save to Files".
     */
    fun getMessage(key: String): String {
        val message = localization.getLanguage(key)
        val appName = localization.getLanguage("app_name")
        return message.replace("\${APP_NAME}", appName)
    }

    fun render(viewState: FoldersPickerViewModel.ViewState) {

        // Resetting first keeps widgets from an earlier state from staying visible when this state
        // chooses another branch.
        renderDefaultState()

        when {
            // Loading wins over everything else, so entries are ignored while the spinner shows.
            viewState.isLoading -> {
                view!!.findViewById<ProgressBar>(R.id.folders_picker_spinner).visibility = View.VISIBLE
            }
            // An empty root and an empty subfolder show different message keys.
            viewState.entries.isEmpty() && viewState.currentPath.isRootFolder -> {
                view!!.findViewById<TextView>(R.id.folders_picker_empty_view).let {
                    it.visibility = View.VISIBLE
                    it.text = getMessage("folder_picker_empty_root")
                }
            }
            viewState.entries.isEmpty() && viewState.currentPath.isRootFolder.not() -> {
                view!!.findViewById<TextView>(R.id.folders_picker_empty_view).let {
                    it.visibility = View.VISIBLE
                    it.text = getMessage("folder_picker_empty_view")
                }
            }
            else -> {
                // A new adapter is built from this state's entries on every render that reaches
                // this branch.
                bindRecyclerView(viewState.entries)
                view!!.findViewById<RecyclerView>(R.id.folders_picker_recyclerview).visibility = View.VISIBLE
            }
        }

        viewState.currentPath.let {
            // Breadcrumbs are updated for every state, whichever branch ran above.
            folderBreadcrumbsViewAdapter?.updateState(it, false)
        }


        viewState.errorMessage?.let {
            // errorMessage is treated as a localization key, not as display text.
            ToastUtils.showToastMessageForLocalizationKey(it)
        }
    }

    /**
     * Returns true when it consumes back by going up one folder; returns false at a folder with no
     * parent or before any state, so the caller handles back itself.
     */
    fun onBackPressed() : Boolean {
        val viewState = viewModelProxy.getLatestState()
        val currentFolder = viewState?.currentPath

        if (currentFolder != null && currentFolder.hasParent()) {
            subject.onNext(FoldersPickerViewModel.Intent.Back)
            return true
        }

        return false
    }

    fun getResult() : FolderPath? {
        // Null until the view model has produced a state.
        return viewModelProxy.getLatestState()?.currentPath
    }

    private fun bindRecyclerView(items: List<FoldersViewRepository.Entry>) {

        // A folder tap becomes OpenSubFolder built from the entry's name, id and shared flag;
        // passing null for the file and home-net handlers leaves those taps without an action.
        val adapter = FoldersAdapter(
            items, context!!, { },
            onClickFolder = {
                subject.onNext(FoldersPickerViewModel.Intent.OpenSubFolder(FolderPathEntry(it.name, it.folderId, it.isShared )))
            },
            onClickFile = null,
            onClickHomeNetFolder = null,
            imageLoader = CompositionRoot.getImageLoader(context!!.applicationContext),
            imageUrlProvider = CompositionRoot.getImageUrlProvider(),
            customization = Controller.getInstance().customization
        )

        view!!.findViewById<RecyclerView>(R.id.folders_picker_recyclerview).let {
            it.adapter = adapter
        }


    }


    private fun renderDefaultState() {
        // INVISIBLE keeps the spinner, list and breadcrumbs in the layout, while GONE removes the
        // empty text from it.
        view!!.findViewById<ProgressBar>(R.id.folders_picker_spinner).visibility = View.INVISIBLE
        view!!.findViewById<RecyclerView>(R.id.folders_picker_recyclerview).visibility = View.INVISIBLE
        view!!.findViewById<TextView>(R.id.folders_picker_empty_view).visibility = View.GONE
        view!!.findViewById<BreadcrumbsView>(R.id.breadcrumbs_view).visibility = View.INVISIBLE
    }

    private fun handleCreateFolder() {
        // Nothing happens when the fragment has no activity; otherwise the chosen name is sent as
        // a CreateFolder intent.
        activity?.let {
            CreateFolderHelper().createFolderWithNameSelection(it) { name ->
                subject.onNext(FoldersPickerViewModel.Intent.CreateFolder(name))
            }
        }
    }
}
