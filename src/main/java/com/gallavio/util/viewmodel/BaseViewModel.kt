/*
 * A view model takes intent streams and exposes view states.
 */
package com.gallavio.util.viewmodel

import io.reactivex.Observable

interface BaseViewModel<I, S> {
    fun processIntents(intents: Observable<I>)

    val viewStates: Observable<S>
}
