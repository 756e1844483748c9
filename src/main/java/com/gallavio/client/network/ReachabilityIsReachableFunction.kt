package com.gallavio.client.network

import io.reactivex.Single
import io.reactivex.functions.Function

/**
 * Maps each emitted tick to a single reachability check of [url].
 */
internal class ReachabilityIsReachableFunction(internal val reachability: Reachability, internal val url: String) : Function<Long, Single<Boolean>> {
    /**
     * The tick value is ignored. Each tick yields a new deferred check, run on subscription.
     */
    override fun apply(tick: Long): Single<Boolean> = Single.fromCallable(ReachabilityIsReachableCallable(this))
}
