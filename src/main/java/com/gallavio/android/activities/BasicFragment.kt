package com.gallavio.android.activities

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.gallavio.analytics.monitor.Monitorable

import io.reactivex.disposables.CompositeDisposable

/**
 * Base of the app's fragments: subscriptions added to [cd] while started are disposed when the
 * fragment stops, and all of them when it is destroyed.
 */
open class BasicFragment : Fragment() {

    private val compositeDisposable = CompositeDisposable()

    /**
     * The activity hosting this fragment, null while detached.
     */
    val containerActivity: FragmentActivity?
        get() = activity

    fun cd(): CompositeDisposable = compositeDisposable

    /**
     * Called when the fragment resumes, after onStart has run.
     */
    open fun resume() {
    }

    override fun onResume() {
        super.onResume()
        resume()
        if (this is Monitorable) {
            reportSessionToMonitor()
        }
    }

    override fun onStop() {
        super.onStop()
        // Subclasses subscribe again on every onStart
        compositeDisposable.clear()
    }

    override fun onDestroy() {
        compositeDisposable.dispose()
        super.onDestroy()
    }
}
