package com.gallavio.ui.common

import android.app.Activity
import android.net.Uri

import androidx.fragment.app.Fragment

import com.gallavio.client.controller.PreviewerOption
import com.gallavio.client.localization.Localization
import com.gallavio.client.ui.DisplayManager
import com.gallavio.sapi.client.media.IMediaClient
import com.gallavio.ui.webview.BaseWebView
import com.gallavio.util.Log

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

/**
 * Opens a cloud item: its content is downloaded into the cache and shown in a web view.
 */
class ItemPlayer(
    private val mediaClient: IMediaClient,
    private val displayManager: DisplayManager,
    private val localization: Localization
) {

    /**
     * Returns at once; the screen opens once the content is read. A failure shows the generic
     * error message.
     *
     * @param guid      guid of the item
     * @param mediaType media type of the item, as the server gives it
     * @param option    where the item is opened from
     * @param fragment  the fragment opening the item
     */
    fun playItem(guid: String, mediaType: String, option: PreviewerOption, fragment: Fragment) =
        playItem(guid, mediaType, option, fragment.requireActivity())

    /**
     * As playItem with a fragment, for a screen with no fragment: the activity opens the item.
     */
    fun playItem(guid: String, mediaType: String, option: PreviewerOption, activity: Activity) {
        val cacheDir = File(activity.cacheDir, CACHE_FOLDER)
        mediaClient.downloadItem(guid.toLong())
            .map { content ->
                cacheDir.mkdirs()
                File(cacheDir, guid).apply { writeBytes(content) }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ file ->
                Log.debug(TAG_LOG, "Opening $mediaType item $guid of folder ${option.parentFolderId}")
                activity.startActivity(BaseWebView.intentBuilder.withUrl(Uri.fromFile(file).toString()).build(activity))
            }, { error ->
                Log.error(TAG_LOG, "Cannot open item $guid", error)
                displayManager.showMessage(localization.getLanguage("common_generic_error"))
            })
    }

    companion object {
        private const val TAG_LOG = "ItemPlayer"
        private const val CACHE_FOLDER = "items"
    }
}
