package com.gallavio.folders.ui

import com.gallavio.client.controller.FeaturesHelper
import com.gallavio.client.controller.ServerCaps
import com.gallavio.ui.CompositionRoot

/**
 * Answers from the capabilities the server reported, as stored in the configuration.
 */
class DefaultFeaturesHelper : FeaturesHelper {
    override fun isSupported(feature: ServerCaps.Feature): Boolean =
        ServerCaps.from(CompositionRoot.getConfiguration()).isSupported(feature)
}
