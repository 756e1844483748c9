package com.gallavio.folders.ui

import androidx.lifecycle.ViewModel

import com.gallavio.folders.FolderIntent
import com.gallavio.util.Log
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

/**
 * Keeps one FoldersViewModel across the folders screen's restarts and configuration changes.
 * Each start hands over a new intent stream; its completion does not reach the view model.
 */
class FoldersViewModelProxy : ViewModel() {

    private val intents: PublishRelay<FolderIntent> = PublishRelay.create()
    private val states: BehaviorRelay<ModelState> = BehaviorRelay.create()
    private val disposables = CompositeDisposable()
    private var viewModel: FoldersViewModel? = null

    /**
     * A new subscriber gets the latest state first.
     */
    val viewStates: Observable<ModelState>
        get() = states

    /**
     * Null until the view model has emitted a state.
     */
    val latestState: ModelState?
        get() = states.value

    fun processIntents(intents: Observable<FolderIntent>) {
        disposables.add(intents.subscribe(this.intents))
    }

    /**
     * Creates the view model on the first call only, which returns true; later calls return
     * false and keep the existing one.
     */
    fun init(factory: () -> FoldersViewModel): Boolean {
        if (viewModel != null) {
            return false
        }

        val newViewModel = factory()
        viewModel = newViewModel
        newViewModel.processIntents(intents)
        disposables.add(newViewModel.viewStates.subscribe(states, Consumer {
            Log.error(TAG_LOG, "Error in folders states", it)
        }))

        return true
    }

    override fun onCleared() {
        disposables.clear()
    }

    companion object {
        val TAG_LOG: String = FoldersViewModelProxy::class.java.simpleName
    }
}
