package com.gallavio.client.network

import java.util.concurrent.Callable

/**
 * One reachability check of the url [parent] holds.
 */
internal class ReachabilityIsReachableCallable(private val parent: ReachabilityIsReachableFunction) : Callable<Boolean> {
    override fun call(): Boolean = parent.reachability.isReachable(parent.url)
}
