package com.gallavio.analytics.util

import java.util.Locale

class AnalyticsUtils {

    companion object {

        /**
         * Service names arrive as the server spells them ("Dropbox", " gmail"); the reported cloud
         * value is the trimmed lower-case name, so one service always reports the same value.
         */
        fun normalizeCloudValue(value: String): String = value.trim().lowercase(Locale.ROOT)
    }
}
