package com.gallavio.domain.tvpanel

import com.gallavio.client.customization.Customization
import com.gallavio.security.Base64

/**
 * Built TVPanel URL based on panel URL from customization & msisdn
 */
class TvPanel(
    private val customization: Customization,
    private val msisdnProvider: IMsisdnProvider
) {
    /**
     * return TVPanel URL, null if the tv panel is disabled or customization doesn't contain tv panel url
     */
    fun getUrl(): String? {
        val panelUrl = customization.tvPanelURL
        val msisdn = msisdnProvider.msisdn
        // A disabled panel or a null or blank URL gives null, whatever the msisdn.
        return if (!customization.isTvPanelEnabled || panelUrl.isNullOrBlank()) {
            null
        } else if (msisdn.isBlank()) {
            // With a blank msisdn, the configured URL is returned unchanged.
            panelUrl
        } else if (panelUrl.contains("?")) {
            "${panelUrl}&msisdn=${msisdn.toBase64()}"
        } else {
            "${panelUrl}?msisdn=${msisdn.toBase64()}"
        }
    }

    /**
     * Kotlin's toByteArray() encodes as UTF-8 before Base64.
     */
    private fun String.toBase64() =
        toByteArray()
            .let(Base64::encode)
            .let { String(it) }
}
