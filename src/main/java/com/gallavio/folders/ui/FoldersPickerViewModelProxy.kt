package com.gallavio.folders.ui

import androidx.lifecycle.ViewModel

import com.gallavio.folders.picker.FoldersPickerViewModel
import com.gallavio.folders.picker.FoldersPickerViewModel.ViewState
import com.gallavio.util.Log
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

/**
 * Keeps one FoldersPickerViewModel across the picker's restarts and configuration changes.
 * Each start hands over a new intent stream; its completion does not reach the view model.
 */
class FoldersPickerViewModelProxy : ViewModel() {

    private val intents: PublishRelay<FoldersPickerViewModel.Intent> = PublishRelay.create()
    private val states: BehaviorRelay<ViewState> = BehaviorRelay.create()
    private val disposables = CompositeDisposable()
    private var viewModel: FoldersPickerViewModel? = null

    /**
     * A new subscriber gets the latest state first.
     */
    val viewStates: Observable<ViewState>
        get() = states

    /**
     * Null until the view model has emitted a state.
     */
    fun getLatestState(): ViewState? = states.value

    fun processIntents(intents: Observable<FoldersPickerViewModel.Intent>) {
        disposables.add(intents.subscribe(this.intents))
    }

    /**
     * Creates the view model on the first call only, which returns true; later calls return
     * false and keep the existing one.
     */
    fun init(factory: () -> FoldersPickerViewModel): Boolean {
        if (viewModel != null) {
            return false
        }

        val newViewModel = factory()
        viewModel = newViewModel
        newViewModel.processIntents(intents)
        disposables.add(newViewModel.viewStates.subscribe(states, Consumer {
            Log.error(TAG_LOG, "Error in folder picker states", it)
        }))

        return true
    }

    override fun onCleared() {
        disposables.clear()
    }

    companion object {
        val TAG_LOG: String = FoldersPickerViewModelProxy::class.java.simpleName
    }
}
