/*
 * Keeps a service's foreground state and stop calls consistent across start requests.
 * startForeground and stopService both run under one lock and mark what is started: per start id
 * in a set, or with a single flag when no id is given. A start promotes to the foreground only if
 * that id or the flag is unmarked, and a stop acts only on a marked one. Null and non-null calls
 * track their state separately.
 */
package com.gallavio.util

import android.app.Notification
import android.app.Service
import android.os.Build
import com.gallavio.functional.Supplier

class ServiceHelper private constructor(private val service: Service,
                                        private val notificationId: Int,
                                        private val notification: Notification) {

    /**
     * Guards started and isServiceStarted; the private getters and setters are only called inside
     * synchronized(lock).
     */
    private val lock: Object = Object()
    /**
     * Started mark for calls made without a start id.
     */
    private var isServiceStarted = false
    // ids of the started requests, only accessed while holding lock
    private val started: MutableSet<Int> = mutableSetOf()

    companion object {
        private const val TAG_LOG = "ServiceHelper"

        fun createServiceHelper(service: Service, notificationId: Int, notification: Notification): ServiceHelper {
            Log.info(TAG_LOG, "creating service helper for service " + service + " with notificationId " + notificationId + " and notification " + notification)
            return ServiceHelper(service, notificationId, notification)
        }
    }

    /**
     * Repeat calls do nothing: startForeground(3) twice calls service.startForeground once, and
     * the same holds for two calls with no id.
     */
    fun startForeground(startId: Int? = null) {
        log("startForeground called with strartId " + startId + ", waiting lock")
        synchronized(lock) {
            log("startForeground: entering synchronized section")
            if (!(getIsStarted(startId))) {
                log("startForeground: startid " + startId + " is not started, calling service.startForeground")
                service.startForeground(notificationId, notification)
                log("startForeground: setting " + startId + " to started")
                setIsStarted(startId, true)
            } else {
                log("startForeground: startid " + startId + " is started, not calling service.startForeground")
            }
            log("startForeground: leaving synchronized section")
        }
        log("startForeground returning")
    }

    /**
     * A non-null id is looked up in the set, and null reads the global flag; the caller must hold
     * lock.
     */
    private fun getIsStarted(startId: Int?): Boolean {
        log("getIsStarted called with startId " + startId)
        val started = if (startId != null) {
            this.started.contains(startId)
        } else {
            isServiceStarted
        }
        log("getIsStarted returning isStarted for " + startId + "= " + started)
        return started

    }

    /**
     * A duplicate add or a remove of an absent id leaves the set unchanged, because it is a set.
     */
    private fun setIsStarted(startId: Int?, startedStatus: Boolean) {
        log("setIsStarted called with startId " + startId + " and startedStatus " + startedStatus)
        if(startId != null) {
            log("setIsStarted:  startId is not null")
            if (startedStatus) {
                log("setIsStarted:  adding " + startId + " to list of started ids")
                started.add(startId)
            } else {
                log("setIsStarted:  removing " + startId + " from list of started ids")
                started.remove(startId)
            }
        } else {
            log("setIsStarted:  startId is null, setting global isServiceStarted to " + startedStatus)
            isServiceStarted = startedStatus
        }
        log("setIsStarted returning. List of started ids is now " + started + ", global started flag is " + isServiceStarted)
    }

    /**
     * Does nothing unless the id or flag is marked, so a repeated stop for the same id is a no-op;
     * completed decides whether the notification is removed or kept.
     */
    fun stopService(completed: Boolean, startId : Int? = null) {
        log("stopService called with startId " + startId + " and completed " + completed + ". Awaiting lock")
        synchronized(lock) {
            log("stopService entered synchronized section")
            if (getIsStarted(startId)) {
                log("stopService " + startId + " is started")
                // The service stays in the foreground while another start id is still running.
                // The int flags exist only from N; earlier versions use the boolean overload,
                // where true removes the notification and false keeps it.
                if (startId != null && started.size > 1) {
                    log("stopService other start ids are still running, keeping foreground")
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val flag = if(completed) Service.STOP_FOREGROUND_REMOVE else Service.STOP_FOREGROUND_DETACH
                    log("stopService we are on N or later, calling stopForeground with flag " + flag)

                    service.stopForeground(flag)
                } else {
                    log("stopService we are on M or before, calling stopForeground with completed value " + completed)
                    service.stopForeground(completed)
                }
                // Example: with ids 3 and 5 started, stopService(true, 3) sees a set size of 2 and
                // keeps the foreground, and stopSelf(3) leaves the service running because 5 is
                // the newer start.
                if (startId != null) {
                    log("stopService startId is not null, calling stopSelf(" + startId + ")")
                    service.stopSelf(startId)
                    log("stopService stopSelf(" + startId + ") called")
                } else {
                    log("stopService startId is null, calling stopself without startid")
                    service.stopSelf()
                    log("stopService stopself called")
                }
                log("stopService callind setIsStarted")
                // The mark is cleared only after stopping, so the size check above still counts
                // this id.
                setIsStarted(startId, false)
            } else {
                log("stopService getIsStarted(" + startId + ") is false, no need to call stopSelf")
            }
            log("stopService returning from synchronized section")
        }
        log("stopService exiting")
    }

    private fun log(message: String) {
        Log.info(TAG_LOG+"-"+service.javaClass.simpleName, Supplier { message })
    }

}
