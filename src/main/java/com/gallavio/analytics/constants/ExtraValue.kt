package com.gallavio.analytics.constants

/**
 * Fixed values of the extras sent along with an [Event]. The entry name is the reported value.
 */
enum class ExtraValue {
    MY_CONNECTIONS_GOTO,
    MY_CONNECTIONS_GOTO_FROM_NOTIFICATION,
    MY_CONNECTIONS_GOTO_FROM_SIDE_MENU,
    MY_CONNECTIONS_NOTIFICATION_TRUE,
    MY_CONNECTIONS_NOTIFICATION_FALSE,
    ENABLE,
    DISABLE,
    ACCOUNT_PHASE_SUCCESSFUL,
    ACCOUNT_PHASE_FAILED,
}
