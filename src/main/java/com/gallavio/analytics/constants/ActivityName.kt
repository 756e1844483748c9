package com.gallavio.analytics.constants

/**
 * Names under which activities are reported when they resume. Several activities may share one
 * name, see the translations registered on the ActivityResolver.
 */
enum class ActivityName {
    SignUpScreen,
    ResetActivity,
    SaveToScreen,
    IntroduceYourselfEditProfileActivity,
    ReceiveShare,
    ExpandPhoneActivity,
    ThisDeviceScreen,
    SetView,
    OpenCollectionScreen,
    SharedScreen,
    PickItemsFromSource,
    FoldersScreen,
}
