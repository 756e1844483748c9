package com.gallavio.util.viewmodel

import androidx.lifecycle.ViewModel

import com.gallavio.util.Log
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

/**
 * Keeps one view model across its screen's restarts and configuration changes. Each start hands
 * over a new intent stream; its completion does not reach the view model.
 */
open class ViewModelProxy<I, S, V : BaseViewModel<I, S>> : ViewModel() {

    private val intents: PublishRelay<I> = PublishRelay.create()
    private val states: BehaviorRelay<S> = BehaviorRelay.create()
    private val disposables = CompositeDisposable()
    private var viewModel: V? = null

    /**
     * A new subscriber gets the latest state first.
     */
    val viewStates: Observable<S>
        get() = states

    /**
     * Null until the view model has emitted a state.
     */
    protected val latest: S?
        get() = states.value

    fun processIntents(intents: Observable<I>) {
        disposables.add(intents.subscribe(this.intents))
    }

    /**
     * Creates the view model on the first call only, which returns true; later calls return
     * false and keep the existing one.
     */
    fun init(factory: () -> V): Boolean {
        if (viewModel != null) {
            return false
        }

        val newViewModel = factory()
        viewModel = newViewModel
        newViewModel.processIntents(intents)
        disposables.add(newViewModel.viewStates.subscribe(states, Consumer {
            Log.error(javaClass.simpleName, "Error in the view states", it)
        }))

        return true
    }

    override fun onCleared() {
        disposables.clear()
    }
}
