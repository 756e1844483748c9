package com.gallavio.folders.share

import android.app.Activity
import android.content.Intent

/**
 * Offers a folder's public link to the apps that can send text.
 */
class FolderShareHelper {

    /**
     * Without an activity nothing is shown.
     */
    fun shareLink(activity: Activity?, link: String) {
        val sendIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, link)
        }

        activity?.startActivity(Intent.createChooser(sendIntent, null))
    }
}
