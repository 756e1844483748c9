/*
 * Keeps the app's settings, credentials and session flags as fields that the constructor fills
 * once from a private preferences file. CredentialsProvider reads and writes the credentials
 * through package-private accessors, so code outside this package can change them only through it.
 * Feature-upgrade flags are different: they have no field and go straight to and from the
 * preferences file. The log level can be raised for a while and then put back, and the change also
 * reaches the global Log. The system information and the profile are stored as JSON strings and
 * parsed again on each read.
 */
package com.gallavio.client.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallavio.android.AndroidCustomization;
import com.gallavio.client.customization.Customization;
import com.gallavio.client.upgrade.easy.EasyUpgradersController;
import com.gallavio.domain.profile.ProfileModel;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.util.Log;
import com.google.gson.Gson;

/**
 * The settings and the session state of the application, persisted in SharedPreferences. Setters
 * change the values in memory only; save() persists them all. Defaults come from the
 * customization.
 */
public class Configuration {

    private static final String TAG_LOG = "Configuration";

    /**
     * Values of getAuthType().
     */
    public static final int AUTH_TYPE_BASIC = 0;
    /**
     * The number itself is stored under KEY_AUTH_TYPE, so changing these values would change what
     * every saved auth type means; CredentialsProvider compares against AUTH_TYPE_OAUTH2.
     */
    public static final int AUTH_TYPE_OAUTH2 = 1;
    public static final int AUTH_TYPE_FIREBASE = 2;

    /**
     * Name of the preferences file; if it changed, load() would find no keys and every field would
     * fall back to its default.
     */
    private static final String PREFERENCES_NAME = "configuration";

    /**
     * load() and save() must use the same key for a field, or its value would not survive a
     * restart.
     */
    private static final String KEY_SERVER_URI = "server_uri";
    private static final String KEY_AUTH_TYPE = "auth_type";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_OAUTH2_ACCESS_TOKEN = "oauth2_access_token";
    private static final String KEY_OAUTH2_REFRESH_TOKEN = "oauth2_refresh_token";
    private static final String KEY_FIREBASE_ID_TOKEN = "firebase_id_token";
    private static final String KEY_FIREBASE_AUTHORIZATION_FIELD = "firebase_authorization_field";
    private static final String KEY_USER_DISABLED_DIALOG = "user_disabled_dialog";
    private static final String KEY_USER_DELETED_DIALOG = "user_deleted_dialog";
    private static final String KEY_CREDENTIALS_CHECK_PENDING = "credentials_check_pending";
    private static final String KEY_FORCE_LOGOUT_WARNING = "force_logout_warning";
    private static final String KEY_EMAIL_REQUEST_PENDING = "email_request_pending";
    private static final String KEY_MY_CONNECTIONS_CHECKBOX = "my_connections_checkbox";
    private static final String KEY_ROAMING_SAVER_STATUS = "roaming_saver_status";
    private static final String KEY_BANDWIDTH_SAVER_STATUS = "bandwidth_saver_status";
    private static final String KEY_OAUTH2_FORCED_TO_LOGOUT = "oauth2_forced_to_logout";
    private static final String KEY_LOGIN_ACCOUNT_CHANGED = "login_account_changed";
    private static final String KEY_NEW_ACCOUNT_CREATED = "new_account_created";
    private static final String KEY_MEDIA_VERY_FIRST_SYNC = "media_very_first_sync";
    private static final String KEY_LOG_LEVEL = "log_level";
    private static final String KEY_LAST_NATIVE_NOTIFICATION_ALERT = "last_native_notification_alert";
    private static final String KEY_SYSTEM_INFORMATION = "system_information";
    private static final String KEY_PROFILE = "profile";
    private static final String KEY_USER_LANGUAGE = "user_language";
    /**
     * The FeatureUpgrade enum name is added to this prefix, so renaming an enum constant drops the
     * completion flag stored for it.
     */
    private static final String KEY_FEATURE_UPGRADE_PREFIX = "feature_upgrade_";

    private final SharedPreferences preferences;
    private final Customization customization;
    /**
     * Built with this while the constructor is still running; CredentialsProvider only stores the
     * reference, so it is usable once load() has run.
     */
    private final CredentialsProvider credentialsProvider = new CredentialsProvider(this);
    /**
     * Turns the ProfileModel into the JSON string kept in the profile field and back.
     */
    private final Gson gson = new Gson();

    private String serverUri;
    private int authType;
    private String username;
    private String password;
    private String oauth2AccessToken;
    private String oauth2RefreshToken;
    private String firebaseIdToken;
    private String firebaseAuthorizationField;
    private boolean userDisabledDialog;
    private boolean userDeletedDialog;
    private boolean credentialsCheckPending;
    private boolean forceLogoutWarning;
    private boolean emailRequestPending;
    private boolean myConnectionsCheckBoxEnabled;
    private int roamingSaverStatus;
    private int bandwidthSaverStatus;
    private boolean oauth2ForcedToLogout;
    private boolean loginAccountChanged;
    private boolean newAccountCreated;
    private boolean mediaVeryFirstSync;
    private int logLevel;
    private long lastNativeNotificationUserAlertTimestamp;
    private String systemInformation;
    private String profile;
    private String userLanguage;

    /**
     * Level to go back to after setTempLogLevel; -1 when no temporary level is set.
     */
    private int previousLogLevel = -1;

    public Configuration(Context context) {
        this(context, new AndroidCustomization(context));
    }

    public Configuration(Context context, Customization customization) {
        // MODE_PRIVATE keeps the file readable only by this app.
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        this.customization = customization;
        // load() is called only here, so keys written to the same file later by another
        // Configuration instance are not seen by this one.
        load();
    }

    private void load() {
        // A key that is missing gets the customization's default; this also happens after save()
        // stored a null, because putString with null removes the key.
        serverUri = preferences.getString(KEY_SERVER_URI, customization.getServerUriDefault());
        authType = preferences.getInt(KEY_AUTH_TYPE, customization.getAuthTypeDefault());
        username = preferences.getString(KEY_USERNAME, customization.getUserDefault());
        password = preferences.getString(KEY_PASSWORD, customization.getPasswordDefault());
        // Tokens have no default: they stay null until a login provides them.
        oauth2AccessToken = preferences.getString(KEY_OAUTH2_ACCESS_TOKEN, null);
        oauth2RefreshToken = preferences.getString(KEY_OAUTH2_REFRESH_TOKEN, null);
        firebaseIdToken = preferences.getString(KEY_FIREBASE_ID_TOKEN, null);
        firebaseAuthorizationField = preferences.getString(KEY_FIREBASE_AUTHORIZATION_FIELD, null);
        userDisabledDialog = preferences.getBoolean(KEY_USER_DISABLED_DIALOG, false);
        userDeletedDialog = preferences.getBoolean(KEY_USER_DELETED_DIALOG, false);
        // Nobody is logged in on a fresh install, so the credentials still need a check.
        credentialsCheckPending = preferences.getBoolean(KEY_CREDENTIALS_CHECK_PENDING, true);
        forceLogoutWarning = preferences.getBoolean(KEY_FORCE_LOGOUT_WARNING, false);
        // Like credentialsCheckPending, this starts true on a fresh install.
        emailRequestPending = preferences.getBoolean(KEY_EMAIL_REQUEST_PENDING, true);
        myConnectionsCheckBoxEnabled = preferences.getBoolean(KEY_MY_CONNECTIONS_CHECKBOX,
                customization.getMyConnectionsCheckBoxDefault());
        roamingSaverStatus = preferences.getInt(KEY_ROAMING_SAVER_STATUS, customization.getRoamingSaverStatus());
        bandwidthSaverStatus = preferences.getInt(KEY_BANDWIDTH_SAVER_STATUS, customization.getBandwidthSaverStatus());
        oauth2ForcedToLogout = preferences.getBoolean(KEY_OAUTH2_FORCED_TO_LOGOUT, false);
        loginAccountChanged = preferences.getBoolean(KEY_LOGIN_ACCOUNT_CHANGED, false);
        newAccountCreated = preferences.getBoolean(KEY_NEW_ACCOUNT_CREATED, false);
        mediaVeryFirstSync = preferences.getBoolean(KEY_MEDIA_VERY_FIRST_SYNC, false);
        // A stored level always wins, so changing forceTraceLog() affects only installs that have
        // never saved a level.
        logLevel = preferences.getInt(KEY_LOG_LEVEL, customization.forceTraceLog() ? Log.TRACE : Log.INFO);
        lastNativeNotificationUserAlertTimestamp = preferences.getLong(KEY_LAST_NATIVE_NOTIFICATION_ALERT, 0L);
        // The raw server JSON is kept and parsed only when getSystemInformationModel() is called.
        systemInformation = preferences.getString(KEY_SYSTEM_INFORMATION, null);
        profile = preferences.getString(KEY_PROFILE, null);
        userLanguage = preferences.getString(KEY_USER_LANGUAGE, null);
    }

    /**
     * Persists every value.
     */
    public synchronized void save() {
        // commit() writes synchronously and blocks the caller until the file is written. Every
        // field is written, even unchanged ones. A null string removes its key, so the next load()
        // gives the default again: after resetCredentials() the password comes back as
        // getPasswordDefault(). Because logLevel holds the temporary level while one is set, a
        // save() in between stores that temporary level.
        preferences.edit()
                .putString(KEY_SERVER_URI, serverUri)
                .putInt(KEY_AUTH_TYPE, authType)
                .putString(KEY_USERNAME, username)
                .putString(KEY_PASSWORD, password)
                .putString(KEY_OAUTH2_ACCESS_TOKEN, oauth2AccessToken)
                .putString(KEY_OAUTH2_REFRESH_TOKEN, oauth2RefreshToken)
                .putString(KEY_FIREBASE_ID_TOKEN, firebaseIdToken)
                .putString(KEY_FIREBASE_AUTHORIZATION_FIELD, firebaseAuthorizationField)
                .putBoolean(KEY_USER_DISABLED_DIALOG, userDisabledDialog)
                .putBoolean(KEY_USER_DELETED_DIALOG, userDeletedDialog)
                .putBoolean(KEY_CREDENTIALS_CHECK_PENDING, credentialsCheckPending)
                .putBoolean(KEY_FORCE_LOGOUT_WARNING, forceLogoutWarning)
                .putBoolean(KEY_EMAIL_REQUEST_PENDING, emailRequestPending)
                .putBoolean(KEY_MY_CONNECTIONS_CHECKBOX, myConnectionsCheckBoxEnabled)
                .putInt(KEY_ROAMING_SAVER_STATUS, roamingSaverStatus)
                .putInt(KEY_BANDWIDTH_SAVER_STATUS, bandwidthSaverStatus)
                .putBoolean(KEY_OAUTH2_FORCED_TO_LOGOUT, oauth2ForcedToLogout)
                .putBoolean(KEY_LOGIN_ACCOUNT_CHANGED, loginAccountChanged)
                .putBoolean(KEY_NEW_ACCOUNT_CREATED, newAccountCreated)
                .putBoolean(KEY_MEDIA_VERY_FIRST_SYNC, mediaVeryFirstSync)
                .putInt(KEY_LOG_LEVEL, logLevel)
                .putLong(KEY_LAST_NATIVE_NOTIFICATION_ALERT, lastNativeNotificationUserAlertTimestamp)
                .putString(KEY_SYSTEM_INFORMATION, systemInformation)
                .putString(KEY_PROFILE, profile)
                .putString(KEY_USER_LANGUAGE, userLanguage)
                .commit();
    }

    // ---------------------------------------------------------------------------------- server

    /**
     * @return the base URL of the SAPI server
     */
    public String getServerUri() {
        return serverUri;
    }

    public void setServerUri(String serverUri) {
        this.serverUri = serverUri;
    }

    // ----------------------------------------------------------------------------- credentials

    /**
     * @return AUTH_TYPE_BASIC, AUTH_TYPE_OAUTH2 or AUTH_TYPE_FIREBASE
     */
    public int getAuthType() {
        return authType;
    }

    public CredentialsProvider getCredentialsProvider() {
        return credentialsProvider;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Package-private, like the other credential setters, so changes go through
     * CredentialsProvider.
     */
    void setUsername(String username) {
        this.username = username;
    }

    String getPassword() {
        return password;
    }

    void setPassword(String password) {
        this.password = password;
    }

    public String getOAuth2AccessToken() {
        return oauth2AccessToken;
    }

    void setOAuth2AccessToken(String oauth2AccessToken) {
        this.oauth2AccessToken = oauth2AccessToken;
    }

    public String getOAuth2RefreshToken() {
        return oauth2RefreshToken;
    }

    void setOAuth2RefreshToken(String oauth2RefreshToken) {
        this.oauth2RefreshToken = oauth2RefreshToken;
    }

    String getFirebaseIdToken() {
        return firebaseIdToken;
    }

    String getFirebaseAuthorizationField() {
        return firebaseAuthorizationField;
    }

    /**
     * Token and field name are set together so they always belong to the same sign-in;
     * resetCredentials() passes two nulls to clear both.
     */
    void setFirebaseCredentials(String idToken, String authorizationField) {
        this.firebaseIdToken = idToken;
        this.firebaseAuthorizationField = authorizationField;
    }

    // ------------------------------------------------------------------------- session state

    public boolean getUserDisabledDialog() {
        return userDisabledDialog;
    }

    public void setUserDisabledDialog(boolean userDisabledDialog) {
        this.userDisabledDialog = userDisabledDialog;
    }

    public boolean getUserDeletedDialog() {
        return userDeletedDialog;
    }

    public void setUserDeletedDialog(boolean userDeletedDialog) {
        this.userDeletedDialog = userDeletedDialog;
    }

    /**
     * @return true while the user is not logged in: the credentials must be checked by a login
     */
    public boolean isCredentialsCheckPending() {
        return credentialsCheckPending;
    }

    public void setCredentialsCheckPending(boolean credentialsCheckPending) {
        this.credentialsCheckPending = credentialsCheckPending;
    }

    public boolean isForceLogoutWarning() {
        return forceLogoutWarning;
    }

    public void setForceLogoutWarning(boolean forceLogoutWarning) {
        this.forceLogoutWarning = forceLogoutWarning;
    }

    public boolean getEmailRequestPending() {
        return emailRequestPending;
    }

    public void setEmailRequestPending(boolean emailRequestPending) {
        this.emailRequestPending = emailRequestPending;
    }

    public void setOauth2ForcedToLogout(boolean oauth2ForcedToLogout) {
        this.oauth2ForcedToLogout = oauth2ForcedToLogout;
    }

    public void setLoginAccountChanged(boolean loginAccountChanged) {
        this.loginAccountChanged = loginAccountChanged;
    }

    public void setNewAccountCreated(boolean newAccountCreated) {
        this.newAccountCreated = newAccountCreated;
    }

    public void setMediaVeryFirstSync(boolean mediaVeryFirstSync) {
        this.mediaVeryFirstSync = mediaVeryFirstSync;
    }

    public void setLastNativeNotificationUserAlertTimestamp(long timestamp) {
        this.lastNativeNotificationUserAlertTimestamp = timestamp;
    }

    // ------------------------------------------------------------------------ user preferences

    public boolean isMyConnectionsCheckBoxEnabled() {
        return myConnectionsCheckBoxEnabled;
    }

    public void setMyConnectionsCheckBoxEnabled(boolean enabled) {
        this.myConnectionsCheckBoxEnabled = enabled;
    }

    /**
     * @return 2 when no connection is allowed while roaming
     */
    public int getRoamingSaverStatus() {
        return roamingSaverStatus;
    }

    /**
     * @return 0 when the bandwidth saver is off
     */
    public int getBandwidthSaverStatus() {
        return bandwidthSaverStatus;
    }

    public String getUserLanguage() {
        return userLanguage;
    }

    public void setUserLanguage(String userLanguage) {
        this.userLanguage = userLanguage;
    }

    /**
     * Puts the preferences the user can change back to their defaults.
     */
    public void resetUserPreferences() {
        // Values change in memory only, like the other setters, so the caller must call save().
        // The profile and the notification alert timestamp are cleared as well.
        myConnectionsCheckBoxEnabled = customization.getMyConnectionsCheckBoxDefault();
        roamingSaverStatus = customization.getRoamingSaverStatus();
        bandwidthSaverStatus = customization.getBandwidthSaverStatus();
        lastNativeNotificationUserAlertTimestamp = 0L;
        userLanguage = null;
        profile = null;
    }

    // ------------------------------------------------------------------------------- upgrades

    public boolean isFeatureUpgradeCompleted(EasyUpgradersController.FeatureUpgrade feature) {
        // Reads the preferences file directly, so it sees a setFeatureUpgradeCompleted() value at
        // once, with or without save(). A feature that was never recorded counts as not completed.
        return preferences.getBoolean(KEY_FEATURE_UPGRADE_PREFIX + feature.name(), false);
    }

    /**
     * Persisted at once, unlike the other setters.
     */
    public void setFeatureUpgradeCompleted(EasyUpgradersController.FeatureUpgrade feature, boolean completed) {
        // save() never writes these keys, so a later save() cannot overwrite the flag.
        preferences.edit().putBoolean(KEY_FEATURE_UPGRADE_PREFIX + feature.name(), completed).commit();
    }

    // ---------------------------------------------------------------------------------- logging

    /**
     * Raises the log level until restoreLogLevel is called.
     */
    public synchronized void setTempLogLevel(int level) {
        // Only the first call records the level to go back to. For example, at INFO,
        // setTempLogLevel(TRACE) stores INFO; a second setTempLogLevel keeps INFO, and
        // restoreLogLevel() returns to INFO.
        if (previousLogLevel == -1) {
            previousLogLevel = logLevel;
        }
        logLevel = level;
        // The global Log is updated too, so the new level applies to the next log call.
        Log.setLogLevel(level);
    }

    public synchronized void restoreLogLevel() {
        // Without a temporary level this does nothing, so extra restoreLogLevel() calls have no
        // effect.
        if (previousLogLevel != -1) {
            logLevel = previousLogLevel;
            previousLogLevel = -1;
            Log.setLogLevel(logLevel);
        }
    }

    public int getLogLevel() {
        return logLevel;
    }

    // ------------------------------------------------------------------------- server answers

    /**
     * @return the last system information the server gave; its getters give defaults when there
     * is none
     */
    public SystemInformationModel getSystemInformationModel() {
        JSONObject json = null;
        if (systemInformation != null) {
            try {
                json = new JSONObject(systemInformation);
            } catch (Exception e) {
                Log.error(TAG_LOG, "Invalid stored system information", e);
            }
        }
        return SystemInformationModel.fromJSON(json);
    }

    /**
     * @param json the system information as the server sent it
     */
    public void setSystemInformation(String json) {
        // The string is stored without checks; a bad value shows up only when
        // getSystemInformationModel() logs the parse error.
        this.systemInformation = json;
    }

    /**
     * @return the profile of the logged user; an empty profile when none is known
     */
    public ProfileModel getProfileModel() {
        // Parses the stored string on each call, so changes to the returned object are kept only
        // if it is passed back to setProfileModel() and then save() is called. With no stored
        // profile, "{}" gives a ProfileModel whose fields keep Gson's defaults.
        return gson.fromJson(profile != null ? profile : "{}", ProfileModel.class);
    }

    public void setProfileModel(ProfileModel profileModel) {
        // A null model clears the stored profile, and getProfileModel() then returns the empty
        // profile.
        this.profile = profileModel != null ? gson.toJson(profileModel) : null;
    }
}
