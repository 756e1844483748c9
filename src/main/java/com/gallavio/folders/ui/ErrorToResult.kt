package com.gallavio.folders.ui

import com.gallavio.sapi.SAPIException

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/**
 * Maps an error to an error result carrying its SAPI error code, or an empty code for other errors.
 */
internal object ErrorToResult : Function<Throwable, ObservableSource<out FoldersViewModel.Result>> {

    /**
     * Returns a single-item Observable, so onErrorResumeNext replaces the failed stream with one
     * Error result and then completes.
     */
    override fun apply(throwable: Throwable) = Observable.fromArray(
        FoldersViewModel.Result.Error(
            if (throwable is SAPIException) {
                throwable.code
            } else {
                ""
            }
        )
    )
}
