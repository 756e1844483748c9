/*
 * Answers the shared client code's customization questions for this build. Most answers are read
 * from resources through three small helpers on every call, so only the Resources object is kept.
 * The version comes from the build constants and the database directory from the context. Some
 * answers are computed: megabyte limits become bytes, sources and branding features are looked up
 * in resource arrays, audio is detected by normalizing a mime type or extension, and a track icon
 * color is chosen by reducing an id into a color array. Others are fixed in code: no storage
 * limit, no icons and no signature keys.
 */
package com.gallavio.android;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import co.movistar.cloud.R;

import com.gallavio.androidsync.BuildConfig;
import com.gallavio.client.controller.MainScreenController;
import com.gallavio.client.controller.ServerCaps;
import com.gallavio.client.customization.Customization;
import com.gallavio.client.ui.Box;
import com.gallavio.sync.client.StorageLimit;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Customization of this build: every value comes from res/values/customization.xml.
 */
public class AndroidCustomization implements Customization {

    /**
     * Bytes in one megabyte. It is a long, so multiplying an int megabyte count by it is done in
     * long arithmetic.
     */
    private static final long MEGABYTE = 1024L * 1024L;

    /**
     * Used only for getDatabasePath; every resource read goes through the resources field.
     */
    private final Context context;
    private final Resources resources;

    /**
     * The context must be non-null, since its resources are fetched right away.
     */
    public AndroidCustomization(Context context) {
        this.context = context;
        this.resources = context.getResources();
    }

    /**
     * A resource lookup throws Resources.NotFoundException when the id has no value for the
     * current configuration, so a missing customization entry fails on its first read instead of
     * falling back to a default.
     */
    private boolean bool(int resId) {
        return resources.getBoolean(resId);
    }

    private int integer(int resId) {
        return resources.getInteger(resId);
    }

    /**
     * Returns the text as stored, so a blank entry comes back as an empty string rather than null;
     * only stringOrNull maps empty to null.
     */
    private String string(int resId) {
        return resources.getString(resId);
    }

    /**
     * For the values whose documentation says null means "not set".
     */
    private String stringOrNull(int resId) {
        String value = resources.getString(resId);
        // An empty entry becomes null, while text made only of spaces is not empty and passes
        // through unchanged.
        return value.isEmpty() ? null : value;
    }

    @Override
    public boolean getContactsImportEnabled() {
        return bool(R.bool.customization_contacts_import_enabled);
    }

    @Override
    public boolean enableResetCommand() {
        return bool(R.bool.customization_enable_reset_command);
    }

    @Override
    public int getAutoSyncPeriod() {
        // Returned as the raw stored integer, with no unit conversion, unlike the file size limits
        // further down.
        return integer(R.integer.customization_auto_sync_period);
    }

    @Override
    public boolean getMobileSignupEnabled() {
        return bool(R.bool.customization_mobile_signup_enabled);
    }

    @Override
    public String getDBDirectory() {
        // getDatabasePath gives the path of a database named db inside the app's database
        // directory, and taking its parent yields that directory itself.
        return context.getDatabasePath("db").getParent();
    }

    @Override
    public String getVersion() {
        // Fixed at build time from the build constants rather than from resources, so it always
        // matches the version name the app was built with.
        return BuildConfig.VERSION_NAME;
    }

    @Override
    public boolean isLogEnabledInSettingsScreen() {
        return bool(R.bool.customization_log_enabled_in_settings_screen);
    }

    @Override
    public boolean sendLogEnabled() {
        return bool(R.bool.customization_send_log_enabled);
    }

    @Override
    public boolean isMonitorFrameworkEnabled() {
        return bool(R.bool.customization_monitor_framework_enabled);
    }

    @Override
    public boolean isPrivacyEntryInConfigurationScreen() {
        return bool(R.bool.customization_privacy_entry_in_configuration_screen);
    }

    @Override
    public String getTermsAndConditionsUrl() {
        // URLs are returned unvalidated, and a blank entry yields an empty string that callers
        // have to handle.
        return string(R.string.customization_terms_and_conditions_url);
    }

    @Override
    public String getPrivacyPolicyUrl() {
        return string(R.string.customization_privacy_policy_url);
    }

    @Override
    public String getPrivacyPageUrl() {
        return string(R.string.customization_privacy_page_url);
    }

    @Override
    public boolean getSecureStuffAlertCheckBoxDefault() {
        return bool(R.bool.customization_secure_stuff_alert_checkbox_default);
    }

    @Override
    public boolean getMyConnectionsCheckBoxDefault() {
        return bool(R.bool.customization_my_connections_checkbox_default);
    }

    @Override
    public String getMobileConnectLoginUrl() {
        return string(R.string.customization_mobileconnect_login_url);
    }

    @Override
    public String getPhoneNumber() {
        // Returned as stored, with no formatting or validation.
        return string(R.string.customization_phone_number);
    }

    @Override
    public boolean isSMSBackupEnabled() {
        return bool(R.bool.customization_sms_backup_enabled);
    }

    @Override
    public boolean isSubscriberIdReportingEnabled() {
        return bool(R.bool.customization_subscriber_id_reporting_enabled);
    }

    @Override
    public boolean getUseWbxml() {
        return bool(R.bool.customization_use_wbxml);
    }

    @Override
    public boolean isSslCertificateCustomized() {
        return bool(R.bool.customization_ssl_certificate_customized);
    }

    @Override
    public boolean isSslCertificateSkipped() {
        return bool(R.bool.customization_ssl_certificate_skipped);
    }

    @Override
    public String getCredentialsRecoveryUrl() {
        return string(R.string.customization_credentials_recovery_url);
    }

    @Override
    public boolean isPasswordChangeFromUrlAvailable() {
        return bool(R.bool.customization_password_change_from_url_available);
    }

    @Override
    public String getPasswordChangeUrl() {
        return string(R.string.customization_password_change_url);
    }

    @Override
    public String getSignupUrl() {
        // Unlike the other URLs, a blank signup URL or signup callback is reported as null through
        // stringOrNull.
        return stringOrNull(R.string.customization_signup_url);
    }

    @Override
    public String getSignupCallback() {
        return stringOrNull(R.string.customization_signup_callback);
    }

    @Override
    public boolean isCredentialsRecoveryFromUrlAvailable() {
        return bool(R.bool.customization_credentials_recovery_from_url_available);
    }

    @Override
    public boolean isSignupFromExternalUrlAvailable() {
        return bool(R.bool.customization_signup_from_external_url_available);
    }

    /**
     * @param source a refreshable plugin id
     */
    @Override
    public boolean isSourceActive(int source) {
        // Rebuilds the whole set on each call. The int is boxed to an Integer, which matches the
        // Integer elements that getAvailableSources adds.
        return getAvailableSources().contains(source);
    }

    @Override
    public String getCredentialsInfoDefault() {
        return string(R.string.customization_credentials_info_default);
    }

    @Override
    public String getUserDefault() {
        return string(R.string.customization_user_default);
    }

    @Override
    public String getPasswordDefault() {
        return string(R.string.customization_password_default);
    }

    @Override
    public String getServerUriDefault() {
        return string(R.string.customization_server_uri_default);
    }

    @Override
    public int getSnapshotAutoBackupPeriod() {
        // Raw integer read from resources; no range check is made here.
        return integer(R.integer.customization_snapshot_auto_backup_period);
    }

    @Override
    public int getBandwidthSaverStatus() {
        // Both saver statuses are raw integer codes returned unchecked.
        return integer(R.integer.customization_bandwidth_saver_status);
    }

    @Override
    public int getRoamingSaverStatus() {
        return integer(R.integer.customization_roaming_saver_status);
    }

    /**
     * This build sets no storage limit.
     */
    @Override
    public StorageLimit getStorageLimit() {
        // Callers receive null here, not an empty limit object, so they must check for null before
        // use.
        return null;
    }

    @Override
    public long getMaxAllowedFileSizeForItems() {
        // An int times a long is computed as a long, so the product cannot overflow int; for
        // example, 25 becomes 25 * 1048576 = 26214400 bytes.
        return integer(R.integer.customization_max_allowed_file_size_for_items_mb) * MEGABYTE;
    }

    @Override
    public long getMaxAllowedFileSizeThresholdForBWS() {
        // Same megabyte-to-byte conversion as above; a stored 0 gives a limit of 0 bytes.
        return integer(R.integer.customization_max_allowed_file_size_threshold_for_bws_mb) * MEGABYTE;
    }

    @Override
    public String getChromecastCastApiId() {
        return string(R.string.customization_chromecast_cast_api_id);
    }

    @Override
    public int getDefaultMSUValidationMode() {
        // Validation and sync modes are raw integer codes passed through unchecked.
        return integer(R.integer.customization_default_msu_validation_mode);
    }

    @Override
    public int getDefaultSyncMode() {
        return integer(R.integer.customization_default_sync_mode);
    }

    /**
     * This build has no placeholder icons.
     */
    @Override
    public Box getSourcePlaceHolderIcon(int source) {
        return null;
    }

    /**
     * @return the refreshable plugin ids (Integer) of the available sources
     */
    @Override
    public Set getAvailableSources() {
        Set<Integer> sources = new HashSet<>();
        // Each id in the array is boxed. A repeated id collapses to one element, and an empty
        // array gives an empty set, so isSourceActive is then false for every source.
        for (int source : resources.getIntArray(R.array.customization_available_sources)) {
            sources.add(source);
        }
        // A new set is built on each call, so a caller that changes it does not affect later
        // results.
        return sources;
    }

    @Override
    public boolean isUsingCustomFont() {
        return bool(R.bool.customization_using_custom_font);
    }

    @Override
    public boolean isUsingCustomTitleFont() {
        return bool(R.bool.customization_using_custom_title_font);
    }

    @Override
    public int getAuthTypeDefault() {
        // Raw authentication type code, returned unchecked.
        return integer(R.integer.customization_auth_type_default);
    }

    @Override
    public boolean getAddShowPasswordField() {
        return bool(R.bool.customization_add_show_password_field);
    }

    @Override
    public String getOAuth2AuthTokenUri() {
        // The OAuth2 strings that follow are returned exactly as stored, including an empty string
        // for a blank entry; none is parsed or checked here.
        return string(R.string.customization_oauth2_auth_token_uri);
    }

    @Override
    public String getOAuth2AccessTokenUri() {
        return string(R.string.customization_oauth2_access_token_uri);
    }

    @Override
    public String getOAuth2RevokeTokenUrl() {
        return string(R.string.customization_oauth2_revoke_token_url);
    }

    @Override
    public String getOAuth2ClientId() {
        return string(R.string.customization_oauth2_client_id);
    }

    @Override
    public String getOAuth2ClientSecret() {
        return string(R.string.customization_oauth2_client_secret);
    }

    @Override
    public String getOAuth2RedirectUri() {
        return string(R.string.customization_oauth2_redirect_uri);
    }

    @Override
    public String getOAuth2Scope() {
        return string(R.string.customization_oauth2_scope);
    }

    @Override
    public String getOAuth2ExtraParameters() {
        return string(R.string.customization_oauth2_extra_parameters);
    }

    @Override
    public boolean getOAuth2NonceValidationEnabled() {
        return bool(R.bool.customization_oauth2_nonce_validation_enabled);
    }

    /**
     * This build validates no signatures.
     */
    @Override
    public Map<String, String> getOAuth2SignatureValidationKeys() {
        // A new mutable map is built on each call, so one caller adding keys does not change what
        // the next caller sees.
        return new HashMap<>();
    }

    @Override
    public String getOAuth2LoggedOutUrl() {
        return string(R.string.customization_oauth2_logged_out_url);
    }

    @Override
    public String getActiveDeviceId() {
        return string(R.string.customization_active_device_id);
    }

    @Override
    public String getExternalUpgradeLinkUrl() {
        return string(R.string.customization_external_upgrade_link_url);
    }

    @Override
    public boolean isExternalUpgradeLinkUrl() {
        return bool(R.bool.customization_external_upgrade_link_url_shown);
    }

    @Override
    public String getPortalURL() {
        return string(R.string.customization_portal_url);
    }

    @Override
    public String getSignupBrowserUrlForOAuth() {
        return string(R.string.customization_signup_browser_url_for_oauth);
    }

    @Override
    public Box getSourceLabelsPlaceHolderIcon(int source) {
        // Null for every source, just like getSourcePlaceHolderIcon.
        return null;
    }

    @Override
    public int getFaceDetectionMinimalFaceNumber() {
        return integer(R.integer.customization_face_detection_minimal_face_number);
    }

    @Override
    public long getExpandPhoneAlertThreshold() {
        // The integer is only widened to long, with no conversion, unlike the megabyte limits.
        return integer(R.integer.customization_expand_phone_alert_threshold_days);
    }

    @Override
    public boolean isExpandPhoneAlertEnabled() {
        return bool(R.bool.customization_expand_phone_alert_enabled);
    }

    @Override
    public boolean isTvPanelEnabled() {
        return bool(R.bool.customization_tv_panel_enabled);
    }

    @Override
    public String getTvPanelURL() {
        return string(R.string.customization_tv_panel_url);
    }

    @Override
    public boolean isOauthWithAuthInBody() {
        return bool(R.bool.customization_oauth_with_auth_in_body);
    }

    @Override
    public boolean isFeatureEnabledInsideBranding(ServerCaps.Feature feature) {
        // Matches the feature constant's exact name against the array entries, case-sensitively,
        // so an entry spelled any other way leaves the feature disabled. Arrays.asList wraps the
        // array, and contains scans it linearly on each call.
        return Arrays.asList(resources.getStringArray(R.array.customization_branding_features))
                .contains(feature.name());
    }

    /**
     * @param mimeTypeOrExtension a mime type ("audio/mpeg") or a file extension, with or without
     *                            its dot
     */
    @Override
    public boolean isAudio(String mimeTypeOrExtension) {
        // Null is not audio, so callers may pass an unknown type without checking it first.
        if (mimeTypeOrExtension == null) {
            return false;
        }
        // Normalizing first lets " Audio/MPEG " and ".MP3" match. Locale.ROOT keeps the
        // lowercasing independent of the device language.
        String value = mimeTypeOrExtension.trim().toLowerCase(Locale.ROOT);
        // Any audio mime subtype counts, without looking at the extension list.
        if (value.startsWith("audio/")) {
            return true;
        }
        // Only one leading dot is removed: ".mp3" becomes "mp3", while "..mp3" becomes ".mp3",
        // which the list will not contain.
        if (value.startsWith(".")) {
            value = value.substring(1);
        }
        // The comparison happens after normalization, so list entries match only when written in
        // lower case without a dot.
        return Arrays.asList(resources.getStringArray(R.array.customization_audio_extensions))
                .contains(value);
    }

    @Override
    public int pickColorForTrackIcon(long trackId) {
        // A TypedArray is needed to read color values out of an array resource. It must be
        // recycled after use, which the finally block does even when a read throws.
        TypedArray colors = resources.obtainTypedArray(R.array.customization_track_icon_colors);
        try {
            // % keeps the sign of a negative id, so abs brings the index into range. With 5
            // colors, trackId -7 gives -7 % 5 = -2, so index 2, and trackId 12 also gives index 2.
            // The array must hold at least one color, since a length of 0 makes % throw
            // ArithmeticException.
            int index = (int) Math.abs(trackId % colors.length());
            // 0 is the fallback color when the entry at that index is undefined.
            return colors.getColor(index, 0);
        } finally {
            colors.recycle();
        }
    }

    /**
     * This build has no file preview icons.
     */
    @Override
    public Box getFilePreviewIcon(String mimeTypeOrExtension) {
        return null;
    }

    @Override
    public int getFileThumbnailIconColor(String mimeTypeOrExtension) {
        // Audio gets its own icon color. Anything else, including null or unrecognized input, gets
        // the default color, because isAudio returns false for it.
        int color = isAudio(mimeTypeOrExtension)
                ? R.color.customization_file_icon_color_audio
                : R.color.customization_file_icon_color_default;
        // The null theme resolves the color without applying any theme attributes.
        return resources.getColor(color, null);
    }

    @Override
    public OAuthLoginScreenType getOauthLoginScreenType() {
        // valueOf needs the resource to spell an enum constant exactly; any other text, an empty
        // entry included, throws IllegalArgumentException on every call.
        return OAuthLoginScreenType.valueOf(string(R.string.customization_oauth_login_screen_type));
    }

    @Override
    public String getSSOLoginActivityName() {
        // Activity and class names are returned as plain strings; nothing here checks that they
        // exist.
        return string(R.string.customization_sso_login_activity_name);
    }

    @Override
    public String getSSOLogoutActivityName() {
        return string(R.string.customization_sso_logout_activity_name);
    }

    @Override
    public String getSSOOAuth2AuthenticatorClassName() {
        return string(R.string.customization_sso_oauth2_authenticator_class_name);
    }

    @Override
    public boolean forceTraceLog() {
        return bool(R.bool.customization_force_trace_log);
    }

    @Override
    public String[] getRefreshablesOrder() {
        // Returned in the order of the array resource's entries.
        return resources.getStringArray(R.array.customization_refreshables_order);
    }

    @Override
    public boolean isNativeDataSyncEnable() {
        return bool(R.bool.customization_native_data_sync_enabled);
    }

    @Override
    public boolean isSubscriptionButtonAvailable() {
        return bool(R.bool.customization_subscription_button_available);
    }

    @Override
    public boolean isTerminateServiceButtonShown() {
        return bool(R.bool.customization_terminate_service_button_shown);
    }

    @Override
    public boolean isSubscriptionCancelShown() {
        return bool(R.bool.customization_subscription_cancel_shown);
    }

    @Override
    public MainScreenController.WidgetId getHomeWidgetId() {
        // Same exact-name rule as getOauthLoginScreenType: a string matching no constant throws
        // IllegalArgumentException.
        return MainScreenController.WidgetId.valueOf(string(R.string.customization_home_widget_id));
    }

    @Override
    public String getFirstName() {
        return string(R.string.customization_first_name);
    }

    @Override
    public String getLastName() {
        return string(R.string.customization_last_name);
    }

    @Override
    public String getCopyright() {
        return string(R.string.customization_copyright);
    }

    @Override
    public boolean getPrefillPhoneNumber() {
        return bool(R.bool.customization_prefill_phone_number);
    }

    @Override
    public boolean getImportAllOnFirstScan() {
        return bool(R.bool.customization_import_all_on_first_scan);
    }

    @Override
    public boolean isAutomaticImportItemsIntoDigitalLife() {
        return bool(R.bool.customization_automatic_import_items_into_digital_life);
    }

    @Override
    public boolean getFamilyCreateSidemenuAlertCheckBoxDefault() {
        return bool(R.bool.customization_family_create_sidemenu_alert_checkbox_default);
    }

    @Override
    public boolean isEmailRequestScreenEnabled() {
        return bool(R.bool.customization_email_request_screen_enabled);
    }

    @Override
    public String externalUpgradeLinkWithSSOIntegrationCallback() {
        // The callback and the parameter name are returned unchecked and are read independently of
        // the externalUpgradeLinkWithSSOIntegration flag below.
        return string(R.string.customization_external_upgrade_link_with_sso_integration_callback);
    }

    @Override
    public String getExternalUpgradeLinkWithSSOIntegrationParameterName() {
        return string(R.string.customization_external_upgrade_link_with_sso_integration_parameter_name);
    }

    @Override
    public boolean externalUpgradeLinkWithSSOIntegration() {
        return bool(R.bool.customization_external_upgrade_link_with_sso_integration);
    }

    @Override
    public boolean externalUpgradeLinkButtonForcedToShown() {
        return bool(R.bool.customization_external_upgrade_link_button_forced_to_shown);
    }

    @Override
    public boolean isUsingPhotoEditingSDK() {
        return bool(R.bool.customization_using_photo_editing_sdk);
    }

    @Override
    public boolean isShowInactiveSubscriptionsEnabled() {
        return bool(R.bool.customization_show_inactive_subscriptions_enabled);
    }

    /**
     * A class name returned as stored; nothing here loads or checks that class.
     */
    @Override
    public String getFirebaseSDKWrapperClassName() {
        return string(R.string.customization_firebase_sdk_wrapper_class_name);
    }

    @Override
    public boolean emailInvitationCardEnabled() {
        return bool(R.bool.customization_email_invitation_card_enabled);
    }

    @Override
    public String getHelpFromUrl() {
        return string(R.string.customization_help_from_url);
    }

    @Override
    public String getHelpCallback() {
        return string(R.string.customization_help_callback);
    }

    @Override
    public boolean isFaceDetectionEnabled() {
        // Read from its own resource, separate from getFaceDetectionMinimalFaceNumber; each is
        // returned without reference to the other.
        return bool(R.bool.customization_face_detection_enabled);
    }
}
