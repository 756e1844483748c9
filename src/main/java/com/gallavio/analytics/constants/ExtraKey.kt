package com.gallavio.analytics.constants

/**
 * Keys of the extras sent along with an [Event]. The entry name is the reported key.
 */
enum class ExtraKey {
    ACTION,
    ORIGIN,
    CLOUD,
    PHASE,
}
