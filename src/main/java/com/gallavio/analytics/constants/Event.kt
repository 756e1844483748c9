/*
 * Maps each analytics event the app can report to a string resource from the analytics module. The
 * enum only holds these pairs and has no logic. The tag text is read from resources when needed,
 * so it can be changed without touching any constant. Related events are grouped into families,
 * such as account actions, email request stages, permission dialogs and notification
 * show/click/dismiss triples.
 */
package com.gallavio.analytics.constants

import com.gallavio.analytics.R

/**
 * Each constant has exactly one constructor argument. Adding an event means adding a constant and
 * a matching string resource in the analytics module. If the resource is missing, the R.string
 * reference does not compile.
 */
enum class Event(
    val resId: Int
) {
    /**
     * ordinal and values() follow declaration order. Inserting a constant in the middle shifts the
     * ordinal of every constant after it, while appending at the end leaves existing ordinals
     * unchanged.
     */
    FAVORITE(R.string.monitor_tag_generic_actions_favorite),
    SHARE(R.string.monitor_tag_generic_share),
    REMOVE_SHARE(R.string.monitor_tag_remove_share),
    XCLOUD(R.string.monitor_tag_xcloud),
    /**
     * Account events are split by who ends the session: LOGOUT_FROM_SERVER and LOGOUT_FROM_USER
     * point to different resources, so each is counted separately.
     */
    SIGNUP(R.string.monitor_tag_account_signup),
    LOGIN(R.string.monitor_tag_account_login),
    LOGOUT_FROM_SERVER(R.string.monitor_tag_logout_from_server),
    LOGOUT_FROM_USER(R.string.monitor_tag_account_logout),
    EMPTY_TRASH(R.string.monitor_tag_account_empty_trash),
    IMPORT(R.string.monitor_tag_import),
    MULTISELECT(R.string.monitor_tag_generic_actions_multiselect),
    DELETE(R.string.monitor_tag_generic_actions_delete),
    PLAY(R.string.monitor_tag_generic_actions_play),
    SEARCH(R.string.monitor_tag_generic_actions_search),
    SAVE_TO_DEVICE(R.string.monitor_tag_generic_actions_save_to_device),
    FREE_UP_SPACE(R.string.monitor_tag_free_up_space),
    FAMILYHUB(R.string.monitor_tag_family_hub),
    /**
     * The resource names for these three constants say source_label_gallery, music and docs rather
     * than album, playlist or set. Searching the string resources for the constant name will not
     * find their entries.
     */
    MEDIA_ALBUM(R.string.monitor_tag_source_label_gallery),
    MUSIC_PLAYLIST(R.string.monitor_tag_source_label_music),
    FILES_SET(R.string.monitor_tag_source_label_docs),
    EDIT_ACCOUNT_INFO(R.string.monitor_tag_account_edit_info),
    SELECT_PROFILE_PHOTO(R.string.monitor_tag_account_select_photo),
    /**
     * The email request flow has five events: start, continue, one success and two failures. The
     * failures are told apart by cause, an invalid address versus a server error.
     */
    EMAIL_REQUEST_START(R.string.monitor_tag_email_request_start),
    EMAIL_REQUEST_CONTINUE(R.string.monitor_tag_email_request_continue),
    EMAIL_REQUEST_SUCCESS(R.string.monitor_tag_email_request_success),
    EMAIL_REQUEST_FAILED_INVALID_EMAIL(R.string.monitor_tag_email_request_failed_invalid_email),
    EMAIL_REQUEST_FAILED_SERVER_ERROR(R.string.monitor_tag_email_request_failed_server_error),
    HW_SERIAL_NUMBER_NOT_FOUND(R.string.monitor_tag_hardware_serial_number_not_found),
    ANDROID_ID_NOT_FOUND(R.string.monitor_tag_android_device_id_not_found),
    /**
     * The permission events cover two dialogs, the main disclaimer and the not-granted warning.
     * Each dialog has a shown event plus OK and KO replies, and one extra event marks that all
     * permissions were granted.
     */
    PERMISSIONS_MAIN_DISCLAIMER_SHOWN(R.string.monitor_tag_permissions_main_disclaimer_shown),
    PERMISSIONS_MAIN_DISCLAIMER_REPLIED_OK(R.string.monitor_tag_permissions_main_disclaimer_replied_ok),
    PERMISSIONS_MAIN_DISCLAIMER_REPLIED_KO(R.string.monitor_tag_permissions_main_disclaimer_replied_ko),
    PERMISSIONS_MAIN_WARN_NOT_GRANTED_SHOWN(R.string.monitor_tag_permissions_main_warn_not_granted_shown),
    PERMISSIONS_MAIN_WARN_NOT_GRANTED_REPLIED_OK(R.string.monitor_tag_permissions_main_warn_not_granted_replied_ok),
    PERMISSIONS_MAIN_WARN_NOT_GRANTED_REPLIED_KO(R.string.monitor_tag_permissions_main_warn_not_granted_replied_ko),
    PERMISSIONS_MAIN_ALL_PERMISSIONS_GRANTED(R.string.monitor_tag_permissions_main_all_permissions_granted),
    QUOTA_NOT_VALID(R.string.monitor_tag_quota_not_valid_fix_for_omh_31021),
    WELCOME_SCREEN_SWIPE(R.string.monitor_tag_welcome_screen_swipe),
    FIRST_HIGHLIGHT_OPEN(R.string.monitor_tag_first_highlight_open),
    BLOG_SCREEN(R.string.monitor_tag_blog_screen),
    BLOG_SCREEN_WITH_ACTION(R.string.monitor_tag_blog_action),
    WATCHFOLDER_CONF_CHANGED(R.string.monitor_tag_watchfolder_conf_changed),
    MY_CONNECTIONS(R.string.monitor_tag_my_connections),
    CAST_ITEM(R.string.monitor_tag_cast_cast_item),
    CAST_CONNECTION(R.string.monitor_tag_cast_connection),
    ADDRESSBOOK_TYPE(R.string.monitor_tag_addressbook_type),
    SECURE_STUFF(R.string.monitor_tag_secure_stuff),
    UPLOAD(R.string.monitor_tag_upload),
    /**
     * These three resources use the monitor_event_ and monitor_appinfo_ prefixes instead of
     * monitor_tag_. Any filtering of the resource strings by prefix has to allow for them.
     */
    PROMOTION(R.string.monitor_event_promotion),
    FOLDERS_ITEM_OPEN(R.string.monitor_event_folders_item_open),
    USER_ACTIVITY(R.string.monitor_appinfo_user_activity),
    MONTAGE_PLAY(R.string.monitor_tag_montage_play),
    MONTAGE_SAVE(R.string.monitor_tag_montage_save),
    /**
     * Every notification source from here to the end has a SHOW, CLICK and DISMISS constant, 13
     * sources in all. A new notification source should add all three so its funnel can be compared
     * with the others.
     */
    NOTIFICATION_CHANGED_CREDENTIALS_SHOW(R.string.monitor_tag_notification_changed_credentials_show),
    NOTIFICATION_CHANGED_CREDENTIALS_CLICK(R.string.monitor_tag_notification_changed_credentials_click),
    NOTIFICATION_CHANGED_CREDENTIALS_DISMISS(R.string.monitor_tag_notification_changed_credentials_dismiss),
    NOTIFICATION_CREATE_FAMILY_SHOW(R.string.monitor_tag_notification_create_family_show),
    NOTIFICATION_CREATE_FAMILY_CLICK(R.string.monitor_tag_notification_create_family_click),
    NOTIFICATION_CREATE_FAMILY_DISMISS(R.string.monitor_tag_notification_create_family_dismiss),
    NOTIFICATION_NEW_STUFF_IN_FAMILY_SHOW(R.string.monitor_tag_notification_new_stuff_in_family_show),
    NOTIFICATION_NEW_STUFF_IN_FAMILY_CLICK(R.string.monitor_tag_notification_new_stuff_in_family_click),
    NOTIFICATION_NEW_STUFF_IN_FAMILY_DISMISS(R.string.monitor_tag_notification_new_stuff_in_family_dismiss),
    NOTIFICATION_NEW_MEMBER_IN_FAMILY_SHOW(R.string.monitor_tag_notification_new_member_in_family_show),
    NOTIFICATION_NEW_MEMBER_IN_FAMILY_CLICK(R.string.monitor_tag_notification_new_member_in_family_click),
    NOTIFICATION_NEW_MEMBER_IN_FAMILY_DISMISS(R.string.monitor_tag_notification_new_member_in_family_dismiss),
    NOTIFICATION_CREATE_BLOG_SHOW(R.string.monitor_tag_notification_create_blog_show),
    NOTIFICATION_CREATE_BLOG_CLICK(R.string.monitor_tag_notification_create_blog_click),
    NOTIFICATION_CREATE_BLOG_DISMISS(R.string.monitor_tag_notification_create_blog_dismiss),
    NOTIFICATION_GRACE_PERIOD_SHOW(R.string.monitor_tag_notification_grace_period_show),
    NOTIFICATION_GRACE_PERIOD_CLICK(R.string.monitor_tag_notification_grace_period_click),
    NOTIFICATION_GRACE_PERIOD_DISMISS(R.string.monitor_tag_notification_grace_period_dismiss),
    NOTIFICATION_THIS_DEVICE_SHOW(R.string.monitor_tag_notification_this_device_show),
    NOTIFICATION_THIS_DEVICE_CLICK(R.string.monitor_tag_notification_this_device_click),
    NOTIFICATION_THIS_DEVICE_DISMISS(R.string.monitor_tag_notification_this_device_dismiss),
    NOTIFICATION_MY_CONNECTIONS_SHOW(R.string.monitor_tag_notification_my_connections_show),
    NOTIFICATION_MY_CONNECTIONS_CLICK(R.string.monitor_tag_notification_my_connections_click),
    NOTIFICATION_MY_CONNECTIONS_DISMISS(R.string.monitor_tag_notification_my_connections_dismiss),
    NOTIFICATION_FREE_UP_STORAGE_SHOW(R.string.monitor_tag_notification_free_up_storage_show),
    NOTIFICATION_FREE_UP_STORAGE_CLICK(R.string.monitor_tag_notification_free_up_storage_click),
    NOTIFICATION_FREE_UP_STORAGE_DISMISS(R.string.monitor_tag_notification_free_up_storage_dismiss),
    NOTIFICATION_NEW_HIGHLIGHT_SHOW(R.string.monitor_tag_notification_new_highlight_show),
    NOTIFICATION_NEW_HIGHLIGHT_CLICK(R.string.monitor_tag_notification_new_highlight_click),
    NOTIFICATION_NEW_HIGHLIGHT_DISMISS(R.string.monitor_tag_notification_new_highlight_dismiss),
    NOTIFICATION_NEW_ITEMS_IN_LABEL_SHOW(R.string.monitor_tag_notification_new_items_in_label_show),
    NOTIFICATION_NEW_ITEMS_IN_LABEL_CLICK(R.string.monitor_tag_notification_new_items_in_label_click),
    NOTIFICATION_NEW_ITEMS_IN_LABEL_DISMISS(R.string.monitor_tag_notification_new_items_in_label_dismiss),
    NOTIFICATION_NEW_USERS_IN_LABEL_SHOW(R.string.monitor_tag_notification_new_users_in_label_show),
    NOTIFICATION_NEW_USERS_IN_LABEL_CLICK(R.string.monitor_tag_notification_new_users_in_label_click),
    NOTIFICATION_NEW_USERS_IN_LABEL_DISMISS(R.string.monitor_tag_notification_new_users_in_label_dismiss),
    NOTIFICATION_FACE_CONSENT_SHOW(R.string.monitor_tag_notification_face_consent_show),
    NOTIFICATION_FACE_CONSENT_CLICK(R.string.monitor_tag_notification_face_consent_click),
    NOTIFICATION_FACE_CONSENT_DISMISS(R.string.monitor_tag_notification_face_consent_dismiss),
}
