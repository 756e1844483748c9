package com.gallavio.util.viewmodel

import com.gallavio.util.RXUtils
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay

import io.reactivex.Observable

/**
 * Each intent becomes actions (read against the state current when the intent arrives), each
 * action becomes results, and the results are folded from [defaultState] into [viewStates].
 * The states live as long as the view model: every processIntents stream feeds the same chain,
 * and a new subscriber to viewStates gets the latest state first.
 */
abstract class ConcreteBaseViewModel<I : Any, S : Any, A : Any, R : Any> : BaseViewModel<I, S> {

    private val intents: Relay<I> = PublishRelay.create<I>().toSerialized()

    @Volatile
    private var currentState: S? = null

    private val states: Observable<S> by lazy {
        intents
            .flatMap { processIntent(it, currentState ?: defaultState()) }
            .flatMap { processAction(it) }
            .scan(defaultState()) { state, result -> processResult(result, state) }
            .doOnNext { currentState = it }
            .replay(1)
            .also { it.connect() }
    }

    abstract fun defaultState(): S

    abstract fun processIntent(intent: I, currentState: S): Observable<A>

    abstract fun processAction(action: A): Observable<R>

    abstract fun processResult(result: R, currentState: S): S

    override fun processIntents(intents: Observable<I>) {
        states // connects the chain before the first intent arrives
        intents.subscribe(this.intents, RXUtils.LOG_ERROR)
    }

    override val viewStates: Observable<S>
        get() = states
}
