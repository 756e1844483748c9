/*
 * Shows a folder browser whose user actions become FolderIntent objects pushed into a
 * PublishSubject that FoldersViewModelProxy processes, and renders the ModelState stream it emits
 * back on the main thread. The intents subject is created in each onStart and completed in onStop.
 * Results that come back from other screens (the add-items picker and the move picker) are queued
 * in a ReplayRelay and replayed into the fresh subject at the next onStart. Every rendered state
 * also derives a FoldersMenuState, and the options menu is invalidated only when that state
 * changes. Click handlers read the latest state to decide between opening entries and toggling
 * their selection.
 */
package com.gallavio.folders.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import co.movistar.cloud.R

import com.gallavio.analytics.Analytics
import com.gallavio.analytics.constants.ActivityName
import com.gallavio.analytics.constants.Event
import com.gallavio.analytics.monitor.Monitorable
import com.gallavio.android.activities.BasicFragment
import com.gallavio.client.configuration.SystemInformationModel
import com.gallavio.client.controller.BandwidthSaverController
import com.gallavio.client.controller.Controller
import com.gallavio.client.controller.FeaturesHelper
import com.gallavio.client.controller.PreviewerOption
import com.gallavio.client.controller.ServerCaps
import com.gallavio.client.controller.ToastUtils
import com.gallavio.client.customization.Customization
import com.gallavio.client.localization.Localization
import com.gallavio.client.network.NetworkStatusObserver
import com.gallavio.client.refreshable.RefreshablePluginManager
import com.gallavio.client.share.intent.OnlineShareVia
import com.gallavio.client.ui.DisplayManager
import com.gallavio.client.ui.Screen
import com.gallavio.client.ui.TopScrollable
import com.gallavio.client.ui.view.BackPressHandler
import com.gallavio.folders.AddToCurrentFolder
import com.gallavio.folders.BackFolder
import com.gallavio.folders.CreateFolder
import com.gallavio.folders.DeleteCurrentFolder
import com.gallavio.folders.DeleteFile
import com.gallavio.folders.DeleteFolder
import com.gallavio.folders.DeleteLinkCurrent
import com.gallavio.folders.DeleteLinkFolder
import com.gallavio.folders.DeleteSelected
import com.gallavio.folders.DownloadFiles
import com.gallavio.folders.EnterMultiselect
import com.gallavio.folders.FolderIntent
import com.gallavio.folders.FolderPathEntry
import com.gallavio.folders.FoldersViewRepository
import com.gallavio.folders.InitializeWithFolder
import com.gallavio.folders.InitializeWithRoot
import com.gallavio.folders.LocalFileDeleteHandler
import com.gallavio.folders.LocalFileDownloadHandler
import com.gallavio.folders.LocalFoldersSearchProvider
import com.gallavio.folders.MoveFilesToFolder
import com.gallavio.folders.OpenFolder
import com.gallavio.folders.OpenSubFolder
import com.gallavio.folders.RemoveFilesFromFolder
import com.gallavio.folders.RenameCurrentFolder
import com.gallavio.folders.RenameFolder
import com.gallavio.folders.ScreenVisible
import com.gallavio.folders.ShareLinkCurrent
import com.gallavio.folders.ShareLinkFolder
import com.gallavio.folders.ToggleFileSelect
import com.gallavio.folders.ToggleFolderSelect
import com.gallavio.folders.share.FolderShareHelper
import com.gallavio.folders.ui.helpers.AddItemsToFolderHelper
import com.gallavio.folders.ui.helpers.CreateFolderHelper
import com.gallavio.platform.DialogManager
import com.gallavio.platform.PlatformFactory
import com.gallavio.ui.CompositionRoot
import com.gallavio.ui.common.ItemPlayer
import com.jakewharton.rxrelay2.ReplayRelay
import com.petarmarijanovic.rxactivityresult.RxActivityResult

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.PublishSubject

import kotlinx.android.synthetic.main.fra_folders.view.*

class FoldersFragment : BasicFragment(), Monitorable, TopScrollable, BackPressHandler {

    companion object {
        /**
         * Argument key that newInstance writes and initializeFoldersViewModel reads back.
         */
        private const val EXTRA_ROOT_FOLDER_ID = "EXTRA_ROOT_FOLDER_ID"
        val TAG_LOG: String = FoldersFragment::class.java.simpleName

        /**
         * Since rootFolderId is non-null, a fragment built here always carries the key, so
         * initialization starts from that folder rather than from the root.
         */
        fun newInstance(rootFolderId: String): FoldersFragment {
            val args = Bundle()
            args.putString(EXTRA_ROOT_FOLDER_ID, rootFolderId)

            val fragment = FoldersFragment()
            fragment.arguments = args

            return fragment
        }
    }

    // Process-wide network observer; its stream is re-subscribed in each onStart and mapped into
    // intents.
    private val networkStatus: NetworkStatusObserver = NetworkStatusObserver.getInstance()

    // Last menu flags applied; starts from the default FoldersMenuState, and is replaced in
    // handleMenuStateUpdate only when the computed state differs.
    private var currentMenuState: FoldersMenuState = FoldersMenuState()
    private val itemPlayer: ItemPlayer = CompositionRoot.getItemPlayer()
    internal val localization: Localization by lazy { createLocalization() }

    private val featuresHelper: FeaturesHelper by lazy { createFeaturesHelper() }
    private val customization: Customization by lazy { createCustomization() }

    // Rebuilt in every onStart around the breadcrumbs view; render updates it with the current
    // path and multiselect flag.
    var folderBreadcrumbsViewAdapter: FolderBreadcrumbsViewAdapter? = null

    // Receives this fragment so that its action mode can call the internal handleMultiselect
    // methods; render passes it every state.
    private val actionModeManager : FoldersActionModeManager by lazy {
        createActionModeManager(this)
    }
    private val displayManager: DisplayManager by lazy { createDisplayManager() }
    private val refreshablePluginManager : RefreshablePluginManager by lazy {
        CompositionRoot.getRefreshablePluginManager()
    }
    private val bws: BandwidthSaverController by lazy { createBws() }

    // Assigned in onStart, so any member that reads it (hasBack, getLatestState and the click
    // handlers) must not run before the first onStart.
    lateinit var viewModelProxy: FoldersViewModelProxy
    // Recreated in each onStart and completed in onStop; every user action and network change is
    // pushed here as a FolderIntent.
    lateinit var intents: PublishSubject<FolderIntent>
    // Set first in onViewCreated and replaced whenever the entry list of a rendered state changes.
    lateinit var currentAdapter: SelectableFoldersAdapter
    // Holds intents produced while no subject should receive them; null means nothing is queued,
    // and it is reset to null once drained in onStart.
    var pendingIntents: ReplayRelay<FolderIntent>? = null

    private val dialogManager: DialogManager by lazy { CompositionRoot.getDialogManager() }

    private val systemInformationModel: SystemInformationModel by lazy {
        CompositionRoot.getConfiguration().systemInformationModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // Opts in to the onCreateOptionsMenu and onPrepareOptionsMenu callbacks used below.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fra_folders, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The layout manager must be set before any adapter holds rows, or the RecyclerView shows
        // nothing.
        requireView().folders_recyclerview.layoutManager = LinearLayoutManager(context)

        initEmptyViews()
        initRecyclerViewAdapter()
        // Hides every content view until the first state arrives from the view model in onStart.
        renderDefaultState()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // Clearing first keeps items from being duplicated when the menu is created again.
        menu.clear()
        inflater.inflate(R.menu.menu_folders, menu)

        // When the share item is removed here, findItem in onPrepareOptionsMenu returns null and
        // its safe call leaves that item alone.
        if (!isShareFolderFeatureSupported()) {
            menu.removeItem(R.id.menuid_share_link_folder)
        }
    }

    private fun isShareFolderFeatureSupported(): Boolean {
        return featuresHelper.isSupported(ServerCaps.Feature.FOLDERS_SHARE)
    }

    // Runs after invalidateOptionsMenu; it shows or hides each item from currentMenuState, while
    // the add-to-folder item keeps its inflated visibility.
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        menu.findItem(R.id.menuid_search)?.isVisible = currentMenuState.searchFolder
        menu.findItem(R.id.menuid_create_folder)?.isVisible = currentMenuState.createFolder
        menu.findItem(R.id.menuid_delete_folder)?.isVisible = currentMenuState.deleteFolder
        menu.findItem(R.id.menuid_rename_folder)?.isVisible = currentMenuState.renameFolder
        menu.findItem(R.id.menuid_enter_multiselect)?.isVisible = currentMenuState.enterMultiselect
        menu.findItem(R.id.menuid_share_link_folder)?.isVisible = currentMenuState.shareLinkFolder
        menu.findItem(R.id.menuid_delete_link_folder)?.isVisible = currentMenuState.deleteLinkFolder
    }

    override fun resume() {
        super.resume()

        // Each call to resume pushes ScreenVisible into the subject created by the latest onStart.
        intents.onNext(ScreenVisible)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Known item ids are consumed and return true; any other id goes to the superclass.
        when (item.itemId) {
            R.id.menuid_add_to_folder -> handleAddToFolder()
            R.id.menuid_create_folder -> handleCreateFolder()
            R.id.menuid_delete_folder -> handleDeleteFolder()
            R.id.menuid_delete_link_folder -> handleDeleteLinkFolder()
            R.id.menuid_enter_multiselect -> handleEnterMultiselect()
            R.id.menuid_rename_folder -> handleRenameFolder()
            R.id.menuid_search -> handleSearchFolder()
            R.id.menuid_share_link_folder -> handleShareLink()
            else -> return super.onOptionsItemSelected(item)
        }

        return true
    }

    // With no state yet, or a state at the top of its path, back is not consumed.
    private fun hasBack(): Boolean = viewModelProxy.latestState?.hasParent() ?: false

    private fun initRecyclerViewAdapter() {
        // This empty adapter is not attached to the RecyclerView; its empty entry list is the
        // baseline that the first bindRecyclerView compares against, so the first state with
        // entries builds and attaches a new adapter.
        currentAdapter = SelectableFoldersAdapter(
                emptyList(),
                context!!,
                initRecyclerViewItemClick(),
                initRecyclerViewFolderClick(),
                folderEntryMenuCallback,
                fileEntryMenuCallback,
                CompositionRoot.getImageLoader(context!!.applicationContext),
                CompositionRoot.getImageUrlProvider(),
                customization)
    }

    private fun initEmptyViews() {
        // The empty-page title, text and image are set once here; render only toggles the
        // visibility of the placeholder views.
        requireView().sourceviewplaceholder_lblTitle.text = localization.getLanguage(
                "root_folder_view_empty_page_title")
        requireView().sourceviewplaceholder_lblPlaceholder.text = localization.getLanguage(
                "root_folder_view_empty_page_text")
        requireView().sourceviewplaceholder_imgPlaceholder.setImageResource(R.drawable.empty_folders)
    }

    override fun onStart() {
        super.onStart()

        // A new subject is needed because onStop completed the previous one, and a completed
        // PublishSubject ignores further onNext calls.
        intents = PublishSubject.create()

        viewModelProxy = ViewModelProviders.of(this).get(FoldersViewModelProxy::class.java)
        // A PublishSubject delivers only to observers already subscribed, so the subject is handed
        // to the proxy before any intent is pushed into it below.
        viewModelProxy.processIntents(intents)

        // distinctUntilChanged drops a state equal to the one just before it, so repeated
        // identical states are not rendered twice.
        cd().add(viewModelProxy.viewStates
                .distinctUntilChanged()
                // The latest state comes again at each start: once rendered, its messages and link
                // are not shown again
                .map { state ->
                    if (state === viewModelProxy.renderedState) state.selectiveCopy(link = null)
                    else state.also { viewModelProxy.renderedState = it }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::render, onStartErrorHandler()))

        // init receives the factory lambda; the initialize intent is sent only when it returns
        // true.
        if (viewModelProxy.init { createFoldersViewModel() }) {
            initializeFoldersViewModel()
        }

        // The network stream is wired into intents, so connectivity changes reach the view model
        // as intents, until the fragment stops.
        cd().add(networkStatus.asObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .map(networkStatusMapper())
                .subscribe(intents::onNext))

        // The adapter is created anew on each start, so its intents are wired to the new subject
        // each time.
        folderBreadcrumbsViewAdapter = FolderBreadcrumbsViewAdapter(requireView().breadcrumbs_view, true)
        // Breadcrumb taps emit their own OpenFolder type, which is converted into the view model's
        // OpenFolder intent carrying the same folder path and fed into intents.
        folderBreadcrumbsViewAdapter?.intents()?.ofType(FolderBreadcrumbsViewAdapter.Intent.OpenFolder::class.java)?.map { OpenFolder(it.folderPath) }?.subscribe(intents)

        // A ReplayRelay replays everything it accepted to a new subscriber, so intents queued
        // while stopped reach the view model here in the order they were queued.
        pendingIntents?.subscribe(intents)
        // Dropping the drained relay makes enqueuePendingIntent start a new one, so the same
        // intents are not replayed again at a later start.
        pendingIntents = null
    }

    private fun initializeFoldersViewModel() {
        // A missing argument, as in a fragment built without newInstance, makes the view model
        // start at the root instead.
        val rootFolderId = arguments?.getString(EXTRA_ROOT_FOLDER_ID)

        if (rootFolderId != null) {
            intents.onNext(InitializeWithFolder(rootFolderId))
        } else {
            intents.onNext(InitializeWithRoot)
        }
    }

    private fun createFoldersViewModel(): FoldersViewModel {
        // The repository combines the local search, delete and download handlers with the media
        // and folder clients, plus server capabilities read from the configuration.
        return FoldersViewModel(
                FoldersViewRepository(
                        LocalFoldersSearchProvider(),
                        LocalFileDeleteHandler(),
                        LocalFileDownloadHandler(),
                        CompositionRoot.getMediaClient(),
                        CompositionRoot.getFolderClient(),
                        ServerCaps.from(CompositionRoot.getConfiguration())
                ))
    }

    private fun getLatestState(): ModelState? {
        return viewModelProxy.latestState
    }

    override fun onStop() {
        super.onStop()
        // Completing the subject ends the intent stream for this start; actions that finish after
        // this point must go through enqueuePendingIntent to be delivered.
        intents.onComplete()
    }

    fun render(state: ModelState) {
        // Every render starts with all content views hidden, and the branches below turn back on
        // only the ones this state needs.
        renderDefaultState()

        // A share link is acted on before the connection check, so it is shared even when the
        // state reports no connection.
        state.shareLink?.let {
            FolderShareHelper().shareLink(activity, it)
        }

        // The action mode and the menu are updated before the early return below, so they follow
        // every state, including offline ones.
        actionModeManager.render(activity, state)
        handleMenuStateUpdate(state)

        // Offline shows only the no-connection view; the return also skips the breadcrumb update
        // and any success or error message carried by this state.
        if (!state.isConnected) {
            requireView().folders_no_connection_view.visibility = true.getVisibility()
            return
        } else if (state.isLoading) {
            requireView().folders_spinner.visibility = true.getVisibility()
        } else if (state.entries.isEmpty()) {
            // For example, a connected, loaded state with no entries at the root shows the empty
            // root placeholder together with an empty list.
            if (state.currentPath.isRootFolder) {
                requireView().folders_empty_root_view.visibility = true.getVisibility()
            } else {
                requireView().folders_empty_subfolder_view.visibility = true.getVisibility()
            }

            bindRecyclerView(state)
            // isLoading is already false in this branch, so this evaluates to VISIBLE.
            requireView().folders_recyclerview.visibility = (!state.isLoading).getVisibility()
        } else {
            bindRecyclerView(state)
            requireView().folders_recyclerview.visibility = (!state.isLoading).getVisibility()
        }

        folderBreadcrumbsViewAdapter?.updateState(state.currentPath, state.isMultiselectActive)

        // Messages are shown after the views, and the renderedState handling in onStart keeps a
        // state seen again at a later start from repeating them.
        state.successMessageKey?.let {
            ToastUtils.showToastMessageForLocalizationKey(it)
        }

        state.errorCode?.let {
            handleErrorCode(it)
        }
    }

    private fun handleMenuStateUpdate(state: ModelState) {
        // Menu items are recomputed on every state, but the activity is asked to rebuild its menu
        // only when the flags differ from currentMenuState.
        val newMenuState = computeNewMenuState(state)

        if (newMenuState != currentMenuState) {
            currentMenuState = newMenuState
            activity?.invalidateOptionsMenu()
        }
    }

    // Connected, loaded, at the root and not in multiselect gives search, create and
    // enter-multiselect true and delete, rename, share link and delete link false;
    // enterMultiselect does not depend on isLoading, and deleteLinkFolder depends on the path
    // being shared rather than on being outside the root.
    private fun computeNewMenuState(state: ModelState): FoldersMenuState {
        return FoldersMenuState(
                searchFolder = state.isConnected && !state.isLoading,
                createFolder = state.isConnected && !state.isLoading,
                deleteFolder = state.isConnected && !state.currentPath.isRootFolder && !state.isLoading,
                renameFolder = state.isConnected && !state.currentPath.isRootFolder && !state.isLoading,
                enterMultiselect = state.isConnected && !state.isMultiselectActive,
                shareLinkFolder = state.isConnected && !state.isLoading && !state.currentPath.isRootFolder,
                deleteLinkFolder = state.isConnected && !state.isLoading && state.currentPath.isShared)
    }

    private fun renderDefaultState() {
        // Resets all five content views to GONE; render then shows the ones that fit the state.
        requireView().folders_recyclerview.visibility = false.getVisibility()
        requireView().folders_spinner.visibility = false.getVisibility()
        requireView().folders_empty_subfolder_view.visibility = false.getVisibility()
        requireView().folders_empty_root_view.visibility = false.getVisibility()
        requireView().folders_no_connection_view.visibility = false.getVisibility()
    }

    private fun bindRecyclerView(state: ModelState) {
        //If items changed recreate adapter, otherwise update
        if (currentAdapter.entries() != state.entries) {
            recreateAdapterWithNewItems(state)
        } else {
            currentAdapter
                    .updateSelections(
                            state.isMultiselectActive,
                            bindRecyclerViewFolderSelection(state),
                            bindRecyclerViewFileSelection(state))
            // Redraws all rows so that selection changes and the multiselect flag are reflected.
            currentAdapter.notifyDataSetChanged()
        }
    }

    private fun recreateAdapterWithNewItems(state: ModelState) {
        // The click lambdas capture this state, so the parent folder id used for playback is the
        // one from the state that built the adapter.
        currentAdapter = SelectableFoldersAdapter(
                state.entries,
                context!!,
                { item ->
                    onFileClick(
                            item.guid,
                            item.mediaType,
                            state.currentPath.guid().toLong())
                },
                { subFolder ->
                    onFolderClick(FolderPathEntry(
                            name = subFolder.name,
                            guid = subFolder.folderId,
                            isShared = subFolder.isShared
                    ))
                },
                if (state.isMultiselectActive) null else folderEntryMenuCallback,
                if (state.isMultiselectActive) null else fileEntryMenuCallback,
                CompositionRoot.getImageLoader(context!!.applicationContext),
                CompositionRoot.getImageUrlProvider(),
                customization,
                { item -> onItemLongClicked(item) },
                { item -> onFolderLongClicked(item) },
                recreateAdapterFileFilter(state),
                recreateAdapterFolderFilter(state))

        // Attaching here is the only place the RecyclerView receives an adapter.
        requireView().folders_recyclerview.adapter = currentAdapter
    }

    private fun onFolderClick(folder: FolderPathEntry) {
        // With no state yet, the check is false and the folder is opened.
        if (getLatestState()?.isMultiselectActive == true) {
            intents.onNext(ToggleFolderSelect(folder.guid))
        } else {
            intents.onNext(OpenSubFolder(folder))
        }
    }

    private fun onFileClick(itemGuid: String, mediaType: String, parentFolderId: Long) {
        // The same click either toggles the file's selection in multiselect or opens it in the
        // player and records an analytics event.
        if (getLatestState()?.isMultiselectActive == true) {
            intents.onNext(ToggleFileSelect(itemGuid))
        } else {
            itemPlayer.playItem(
                    itemGuid, mediaType, PreviewerOption(true, parentFolderId), this)
            Analytics.getMonitor().sendEvent(Event.FOLDERS_ITEM_OPEN)
        }
    }

    // A long click always sends a toggle, whether or not multiselect is active in the latest
    // state.
    private fun onItemLongClicked(item: FoldersViewRepository.Item) {
        intents.onNext(ToggleFileSelect(item.guid))
    }

    private fun onFolderLongClicked(folder: FoldersViewRepository.FolderEntry) {
        intents.onNext(ToggleFolderSelect(folder.folderId))
    }

    // The activity is passed as a lambda because this field is initialized with the fragment,
    // possibly before an activity is attached; requireActivity runs only when the callback needs
    // it.
    private val folderEntryMenuCallback = object : FolderEntryBaseMenuCallback({ requireActivity() }, displayManager, localization) {

        // Each confirmed action becomes an intent carrying the id of the folder whose menu was
        // used, not the current folder.
        override fun onDeleteConfirmed(folderId: String) {
            intents.onNext(DeleteFolder(folderId))
        }

        override fun onRenameConfirmed(folderId: String, name: String) {
            intents.onNext(RenameFolder(folderId, name))
        }

        override fun onShareLinkConfirmed(folderId: String) {
            intents.onNext(ShareLinkFolder(folderId))
        }

        override fun onDeleteLinkConfirmed(folderId: String) {
            intents.onNext(DeleteLinkFolder(folderId))
        }
    }

    // Each file menu action wraps the single item's guid in a one-element set so the same handlers
    // serve multiselect, and returns true to mark the selection as handled.
    private val fileEntryMenuCallback = object : FileEntryMenuCallback() {

        override fun onMoveToFolderSelected(item: FoldersViewRepository.Item): Boolean {
            handleMoveToFolder(setOf(item.guid))
            return true
        }

        override fun onRemoveFromFolderSelected(item: FoldersViewRepository.Item): Boolean {
            handleRemoveFromFolder(setOf(item.guid))
            return true
        }

        override fun onDownloadSelected(item: FoldersViewRepository.Item): Boolean {
            handleItemsDownload(setOf(item.guid))
            return true
        }

        override fun onDeleteSelected(item: FoldersViewRepository.Item): Boolean {
            handleItemDelete(item)
            return true
        }
    }

    private fun handleSearchFolder() {
        // With no latest state the search screen is not opened.
        val folderId = getLatestState()?.currentPath?.guid()

        if (folderId != null) {
            Bundle().apply {
                putString("EXTRA_FOLDER_ID", folderId)
            }.let {
                // The current folder id is handed to the search screen under EXTRA_FOLDER_ID.
                Controller.getInstance().displayManager.showScreen(Controller.ScreenID.FOLDERS_SEARCH_SCREEN, it)
            }
        }
    }

    private fun handleCreateFolder() {
        // A null activity skips the dialog; otherwise the name chosen in the helper's dialog
        // becomes a CreateFolder intent.
        activity?.let { activity ->
            CreateFolderHelper().createFolderWithNameSelection(activity) { name ->
                intents.onNext(CreateFolder(name))
            }
        }
    }

    private fun handleDeleteFolder() {
        if (!hasNetwork()) {
            return
        }

        // The message includes the configured number of days before trashed items expire; only the
        // confirm button sends DeleteCurrentFolder, and cancel has no action.
        PlatformFactory.getDialogManager().showAlertDialog(
                activity,
                localization.getLanguage("open_item_trash_title_single_folder"),
                localization.getLanguageWithNumber(
                        "item_trash_expire_message",
                        systemInformationModel.trashItemsExpireDays.toInt()),
                localization.getLanguage("open_item_trash_confirm"),
                Runnable {
                    intents.onNext(DeleteCurrentFolder)
                },
                localization.getLanguage("open_item_trash_cancel"),
                null)
    }

    private fun handleShareLink() {
        if (!hasNetwork()) {
            return
        }

        intents.onNext(ShareLinkCurrent)
    }

    private fun handleEnterMultiselect() {
        intents.onNext(EnterMultiselect)
    }

    private fun handleAddToFolder() {
        if (!hasNetwork()) {
            return
        }

        val addItemsToFolderHelper = AddItemsToFolderHelper(dialogManager, localization, refreshablePluginManager)

        // The cast requires the container to be an Activity; onErrorComplete turns a failed
        // selection into plain completion, so only a successful selection is queued.
        addItemsToFolderHelper
                .displaySourceSelectionAndPicker(containerActivity as Activity)
                .onErrorComplete()
                .subscribeBy(onSuccess = {
                    enqueuePendingIntent(AddToCurrentFolder(it.toSet()))
                })
    }

    private fun handleRenameFolder() {
        if (!hasNetwork()) {
            return
        }

        // The text field is prefilled with the name of the folder currently shown in the
        // breadcrumbs.
        PlatformFactory.getDialogManager().showEditTextDialog(
                activity,
                localization.getLanguage("rename_folder_dialog_title"),
                folderBreadcrumbsViewAdapter?.getPath()?.name(),
                false,
                localization.getLanguage("rename_folder_dialog_ok"),
                object : DialogManager.EditTextCallback {
                    override fun onCallback(folderName: String) {
                        // An empty name shows a message and sends nothing; any other text becomes
                        // RenameCurrentFolder.
                        if (folderName.isEmpty()) {
                            displayManager.showMessage(localization.getLanguage("rename_folder_dialog_empty_name"))
                        } else {
                            intents.onNext(RenameCurrentFolder(folderName))
                        }
                    }
                },
                localization.getLanguage("rename_folder_dialog_cancel"),
                null)
    }

    private fun handleDeleteLinkFolder() {
        // Without a latest state or a current folder name, no dialog is shown.
        getLatestState()?.currentPath?.name()?.let {
            showDeleteLinkMessage(it) {
                intents.onNext(DeleteLinkCurrent)
            }
        }
    }

    private fun showDeleteLinkMessage(folderName: String, onConfirm: () -> Unit) {

        // The network check is made here, so every caller of this dialog is gated by it.
        if (!hasNetwork()) {
            return
        }

        // The localized text carries a literal ${FOLDER_NAME} placeholder, escaped here so Kotlin
        // does not treat it as a template; for example, a text "Remove the link of
        // ${FOLDER_NAME}?" with folder Trips reads "Remove the link of Trips?".
        val confirmMessage = localization.getLanguage("delete_folder_link_dialog_confirm_message")
                .replace("\${FOLDER_NAME}", folderName)

        PlatformFactory.getDialogManager().showAlertDialog(
                activity,
                null,
                confirmMessage,
                localization.getLanguage("delete_folder_link_dialog_ok"),
                Runnable {
                    onConfirm()
                },
                localization.getLanguage("delete_folder_link_dialog_cancel"),
                null)
    }

    private fun handleRemoveFromFolder(items: Set<String>) {
        if (!hasNetwork()) {
            return
        }

        intents.onNext(RemoveFilesFromFolder(items))
    }

    private fun handleItemsDownload(items: Set<String>) {
        if (!hasNetwork()) {
            return
        }

        // The bandwidth check uses the largest of the requested files in the current folder. With
        // no such files, the max is null and falls back to 0L, so no size check trips. For example,
        // requested files of 2 MB and 9 MB give 9 MB.
        val maxSize = getLatestState()?.entries
                ?.filterIsInstance<FoldersViewRepository.Item>()
                ?.filter { it.guid in items }
                ?.map { it.size }
                ?.maxOrNull() ?: 0L

        // The cast requires the host activity to be a Screen; the controller decides whether a
        // bandwidth check is needed before run is called.
        bws.performTaskUnderBandwidthSaverControl(activity as Screen, object : BandwidthSaverController.ContinueTask {
            override fun run(bwsCheckWasNeeded: Boolean) {
                // The second argument of DownloadFiles is true only when the controller reports
                // that no bandwidth check was needed.
                intents.onNext(DownloadFiles(items, !bwsCheckWasNeeded))
            }

            override fun transfersItemsBiggerThan(size: Long): Boolean {
                // With a largest size of 9 MB and a threshold of 5 MB this returns true; with no
                // matching files maxSize is 0 and it returns false for any non-negative threshold.
                return maxSize > size
            }

        }, true, false, false)
    }

    private fun handleItemDelete(item: FoldersViewRepository.Item) {
        if (!hasNetwork()) {
            return
        }

        PlatformFactory.getDialogManager().showAlertDialog(
                activity,
                localization.getLanguage("open_item_trash_title"),
                localization.getLanguageWithNumber(
                        "item_trash_expire_message",
                        systemInformationModel.trashItemsExpireDays.toInt()),
                localization.getLanguage("open_item_trash_confirm"),
                Runnable { intents.onNext(DeleteFile(item.guid)) },
                localization.getLanguage("open_item_trash_cancel"),
                null)
    }

    // Suppresses the lint warning about the Disposable returned by subscribe, which is not kept.
    @SuppressLint("CheckResult")
    private fun handleMoveToFolder(items: Set<String>) {
        if (!hasNetwork()) {
            return
        }

        // The folder picker runs as a separate activity; its result is filtered and mapped to a
        // target path before the move is queued.
        RxActivityResult(activity as Activity)
                .start(moveToFolderPickerIntent(activity as Activity))
                .filter(moveToFolderFilter())
                .map(moveToFolderMapper())
                .subscribe({ targetPath -> enqueuePendingIntent(MoveFilesToFolder(items, targetPath)) },
                        moveToFolderErrorHandler())
    }

    private fun moveToFolderPickerIntent(activity: Activity) =
            Intent(activity, FoldersPickerScreen::class.java).apply {
                // The picker reads its title and button text keys from this configuration, sent
                // under EXTRA_CONFIGURATION.
                FoldersPickerScreen.FolderPickerConfiguration(
                        pageTitleLangKey = "folder_picker_title_move",
                        pickButtonTextLangKey = "folder_picker_action_move").let {
                    putExtra("EXTRA_CONFIGURATION", it)
                }
            }

    // Returns whether a connection is available, passing the localized no-connection text to the
    // display manager; each guarded action stops when it is false.
    private fun hasNetwork() =
            displayManager.isConnectionAvailableOrDisplayMessage(
                    activity, localization.getLanguage("no_connection_toast"))

    private fun handleErrorCode(errorCode: String) {
        // Only the two listed codes get a specific message; any other code shows the generic
        // try-again message.
        val messageKey = when (errorCode) {
            "FOL-1015" -> "folder_max_depth_error_message"
            "FOL-1035" -> "folder_max_number_error_message"
            else -> "folder_something_went_wrong_please_try_again"
        }

        displayManager.showMessage(localization.getLanguage(messageKey))
    }

    //TopScrollable
    override fun scrollToTop() {
        // Scrolling to top re-sends the root initialization intent rather than scrolling the list.
        intents.onNext(InitializeWithRoot)
    }

    //BackPressHandler
    /*
     * Returns true if back navigation is performed
     */
    override fun onBackPressed(): Boolean {
        // Back is consumed only when the latest state has a parent folder; otherwise false lets
        // the host handle it.
        return if (hasBack()) {
            intents.onNext(BackFolder)
            true
        } else {
            false
        }
    }

    override fun reportSessionToMonitor() {
        // The cast requires the container to be an Activity.
        Analytics.getMonitor().onActivityResumed(containerActivity as Activity, ActivityName.FoldersScreen, null)
    }

    private fun enqueuePendingIntent(intent: FolderIntent) {
        // The relay is created lazily, so a queued intent always has a relay to land in even after
        // onStart has cleared it.
        if (pendingIntents == null) {
            pendingIntents = ReplayRelay.create()
        }

        pendingIntents?.accept(intent)
    }

    internal fun handleMultiselectDownload() {
        // The elvis return leaves without any action when there is no latest state.
        handleItemsDownload(
                getSelectedFiles() ?: return)
    }

    internal fun handleMultiselectRemove() {
        handleRemoveFromFolder(
                getSelectedFiles() ?: return)
    }

    internal fun handleMultiselectShare() {
        // Sharing the selection goes straight to the share helper with the selected guids as a
        // list; no intent is sent to the view model.
        context?.let { context ->
            getSelectedFiles()?.let { files ->
                OnlineShareVia(context, Controller.getInstance()).shareVia(files.toList())
            }
        }
    }

    internal fun handleMultiselectDelete() {
        if (!hasNetwork()) {
            return
        }

        // With no latest state both counts fall back to 0.
        val itemsSize = getSelectedFiles()?.size ?: 0
        val foldersSize = getSelectedFolders()?.size ?: 0

        // One folder and no files gives the single-folder title; one folder and one file, or no
        // selection at all, gives the general title.
        val dialogTitle = if (foldersSize == 1 && itemsSize == 0)
            localization.getLanguage("open_item_trash_title_single_folder")
        else
            localization.getLanguage("open_item_trash_title")

        PlatformFactory.getDialogManager().showAlertDialog(
                activity,
                dialogTitle,
                localization.getLanguageWithNumber(
                        "item_trash_expire_message",
                        systemInformationModel.trashItemsExpireDays.toInt()),
                localization.getLanguage("open_item_trash_confirm"),
                Runnable {
                    // The view model applies the deletion to its own current selection, so no ids
                    // are passed.
                    intents.onNext(DeleteSelected)
                },
                localization.getLanguage("open_item_trash_cancel"),
                null)
    }

    internal fun handleMultiselectMove() {
        // Only selected files are moved; selected folders are not part of the move.
        handleMoveToFolder(
                getSelectedFiles() ?: return)
    }

    private fun getSelectedFiles(): Set<String>? {
        // Both selection getters return null only when there is no latest state yet.
        return getLatestState()?.selectedFilesGuids
    }

    private fun getSelectedFolders(): Set<String>? {
        return getLatestState()?.selectedFolderGuids
    }

    // Maps a visibility flag to View.VISIBLE or View.GONE
    fun Boolean.getVisibility(): Int = if (this) View.VISIBLE else View.GONE
}
