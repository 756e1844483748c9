/*
 * Builds an Observable that emits the vararg items in order, then completes.
 */
package com.gallavio.util

import io.reactivex.Observable

fun <T> observableOf(vararg items: T): Observable<T> = Observable.fromArray(*items)
