package com.gallavio.client.customization;

import com.gallavio.client.controller.MainScreenController;
import com.gallavio.client.controller.ServerCaps;
import com.gallavio.client.ui.Box;
import com.gallavio.sync.client.StorageLimit;

import java.util.Map;
import java.util.Set;

/**
 * Per-build settings read by controllers. LogoutHandler reads getOauthLoginScreenType and
 * getMobileSignupEnabled to decide where a logged-out user lands.
 */
public interface Customization {

    /**
     * On logout with auth type 1, this value selects the restart screen: SSO leads to the SSO
     * login screen, NATIVE and MOBILECONNECT lead to the welcome screen, and WEBVIEW leads to the
     * webview screen.
     */
    public static enum OAuthLoginScreenType {
        /**
         * Also the screen used for any type the logout switch does not list explicitly.
         */
        WEBVIEW,
        /**
         * NATIVE and MOBILECONNECT both restart from the welcome screen after logout.
         */
        NATIVE,
        MOBILECONNECT,
        /**
         * With auth type 1, SSO also routes logout through the SSO logout activity instead of the
         * internal logout, except for invalid credentials, where both run.
         */
        SSO
    }
    /**
     * @return true if the contacts import is enabled, false otherwise
     */
    boolean getContactsImportEnabled();

    /**
     * Indicates whether the client can perform a full reset of the files
     * source (current implementation of the files reset implies a server
     * reset).
     *
     * @return true if the command is enabled.
     */
    boolean enableResetCommand();

    int getAutoSyncPeriod();

    /**
     * When true, users who are not OAuth land on the welcome screen after logout, except after an
     * invalid-credentials logout, where they get the login screen unless they use Firebase.
     */
    boolean getMobileSignupEnabled();

    String getDBDirectory();

    String getVersion();

    /**
     * Returns true if the log is activated in the Settings screen
     * If true, the Settings screen needs to show also the Others section
     *
     * @return true if the log can be activated.
     */
    boolean isLogEnabledInSettingsScreen();

    /**
     * Returns true if the send log is activated in the Settings screen
     * It's used combined with isLogEnabledInSettingsScreen().
     * if  isLogEnabledInSettingsScreen() == true and sendLogEnabled() == true
     * then the config screen will show also "Send Log" button
     *
     * @return true if the log can be sent.
     */
    boolean sendLogEnabled();

    /**
     *  the debug info of the monitor framework help to debug the engine in case of error
     * @return true if the app show the debug info
     */
    boolean isMonitorFrameworkEnabled();

    /**
     * Returns true if settings screen contains privacy section
     * for application configuration
     *
     * @return true if show privacy section in configuration screen.
     */
    boolean isPrivacyEntryInConfigurationScreen();

    /**
     * URL to display the terms of service and conditions page
     * in case of mobile signup.
     *
     * @return A string with the URL.
     */
    String getTermsAndConditionsUrl();

    /**
     * Build the URL for the privacy policy display.
     *
     * @return A string containing the URL.
     */
    String getPrivacyPolicyUrl();

    /**
     * @return the URL of the privacy page.
     */
    String getPrivacyPageUrl();

    /**
     * Check if security and sync status section configuration card is enabled as default
     *
     * @return default value.
     */

    public boolean getSecureStuffAlertCheckBoxDefault();

    /**
     * Check if my Connections section configuration card is enabled as default
     *
     * @return default value.
     */
    public boolean getMyConnectionsCheckBoxDefault();

    /**
     * URL to open the mobile login page from the MobileConnect UI
     *
     * @return A url string
     */
    String getMobileConnectLoginUrl();

    /**
     * @return the phone number of the provisioned device.
     */
    String getPhoneNumber();

    /**
     *  Customization for SMS Backup feature
     *
     *  @return true if SMS Backup feature is enabled in the client
     */
    boolean isSMSBackupEnabled();

    boolean isSubscriberIdReportingEnabled();

    boolean getUseWbxml();

    boolean isSslCertificateCustomized();

    boolean isSslCertificateSkipped();

    /**
     * URL provided by the "forgot your password" link
     *
     * @return A URL string
     */
    String getCredentialsRecoveryUrl();

    /**
     * @return true if password can be changed through an url, false otherwise
     */
    boolean isPasswordChangeFromUrlAvailable();

    /**
     * @return url to use password change
     */
    String getPasswordChangeUrl();

    /**
     * Get the url for signup in BrowserSignup.
     * @return the url to use for signup; null if not signup needed.
     */
    String getSignupUrl();

    /**
     * The url for the signup from external browser to recursively pass until the app.
     * To disable set to null.
     * @return the external signup url.
     */
    String getSignupCallback();

    /**
     *
     * @return true if there is an url where the password can be changed, false otherwise
     */
    boolean isCredentialsRecoveryFromUrlAvailable();

    /**
     *
     * @return true if there is an url where the sign up can be done, false otherwise
     */
    boolean isSignupFromExternalUrlAvailable();

    /**
     * Returns whether the specified sync source is active or not.
     * @param source the id of the source, a refreshable plugin id
     * @return true if the source is active, false otherwise
     */
    boolean isSourceActive(int source);

    /**
     * Default value for credentials problem screen bubble
     * @return the link to retrieve the credentials
     */
    String getCredentialsInfoDefault();

    /**
     * Default value for source config screen
     * @return user name
     */
    String getUserDefault();

    /**
     * Default value for source config screen
     * @return password
     */
    String getPasswordDefault();

    /**
     * Default value for source config screen
     * @return server uri
     */
    String getServerUriDefault();

    /**
     * Automatic sync period for snapshot backup source
     * @return the number of hours between 2 automatic backups
     *          0 is for disabled
     */
    int getSnapshotAutoBackupPeriod();

    int getBandwidthSaverStatus();

    int getRoamingSaverStatus();

    /**
     * Get an implementation of storage limit data.
     *
     * @return A StorageLimit implementation.
     */
    StorageLimit getStorageLimit();

    /**
     * Get the max allowed file size for auto sync.
     *
     * @return the max allowed file size
     */
    long getMaxAllowedFileSizeForItems();

    /**
     * Max allowed file size for bandwidth saver is bigger than the standard max allowed file size
     * @return the threshold between max allowed file size for items and the max allowed file size for bandwidth saver
     */
    long getMaxAllowedFileSizeThresholdForBWS();

    String getChromecastCastApiId();

    /**
     * Get the MSU validation mode to use, this value is stored in Configuration, but for fresh installations, this is the value to use
     * @return
     */
    int getDefaultMSUValidationMode();

    /**
     * Get the default sync mode for the user
     * @return the default sync mode
     */
    int getDefaultSyncMode();

    /**
     *
     * @param source Source for which set the icon
     * @return box icon to display in source placeHolder
     */
    Box getSourcePlaceHolderIcon(int source);

    /**
     *
     * @return the available sources
     */
    Set getAvailableSources();

    /**
     * Used to get the custom font
     * @return boolean value
     */
    boolean isUsingCustomFont();

    /**
     * Used to get the custom font for Titles
     * @return boolean value
     */
    boolean isUsingCustomTitleFont();

    int getAuthTypeDefault();

    boolean getAddShowPasswordField();

    String getOAuth2AuthTokenUri();

    String getOAuth2AccessTokenUri();

    String getOAuth2RevokeTokenUrl();

    String getOAuth2ClientId();

    String getOAuth2ClientSecret();

    String getOAuth2RedirectUri();

    String getOAuth2Scope();

    String getOAuth2ExtraParameters();

    boolean getOAuth2NonceValidationEnabled();

    Map<String, String> getOAuth2SignatureValidationKeys();

    /**
     * Gets the url in which user is not logged in anymore.
     * @return
     */
    String getOAuth2LoggedOutUrl();

    /**
     * Returns the alias that should be sent as active device id
     *
     * @return The active id url
     */
    String getActiveDeviceId();

    /**
     * Returns the url to use for external upgrade link
     * @return the url to use for external upgrade link
     */
    String getExternalUpgradeLinkUrl();

    /**
     * Indicated if external upgrade link url will be shown inside the client
     * @return true to show upgrade link
     */
    boolean isExternalUpgradeLinkUrl();

    /**
     *
     * @return The URL where users can enter the main web client
     */
    String getPortalURL();

    /**
     * @return The URL to open in the built-in web browser to retrieve the MSU for files
     */
    String getSignupBrowserUrlForOAuth();

    /**
     *
     * @return The icon to use to display a placeholder for a source label
     */
    Box getSourceLabelsPlaceHolderIcon(int source);

    int getFaceDetectionMinimalFaceNumber();

    /**
     * @return The number of days used to display the expiration date approaching
     */
    long getExpandPhoneAlertThreshold();

    /**
     * @return true if the expiration date can be displayed inside the client
     */
    boolean isExpandPhoneAlertEnabled();

    boolean isTvPanelEnabled();

    String getTvPanelURL();

    public boolean isOauthWithAuthInBody();

    /**
     * @return true if the given feature is enabled by the branding
     */
    boolean isFeatureEnabledInsideBranding(ServerCaps.Feature feature);

    /**
     * @return true if the given mime type or extension is an audio one
     */
    boolean isAudio(String mimeTypeOrExtension);

    /**
     * Get a color for the given trackId, so the result will always be the same for the given trackId
     * @param trackId the ID of item to pick a color for
     * @return the Android Color matching the given trackId
     */
    int pickColorForTrackIcon(long trackId);

    /**
     * Get a box to use as file previewer icon for the file indicated.
     * @return The icon used as file preview for the given mime type
     */
    Box getFilePreviewIcon(String mimeTypeOrExtension);

    /**
     * Get a color to use as file previewer icon for the file indicated.
     * @return The color used as file preview for the given mime type
     */
    int getFileThumbnailIconColor(String mimeTypeOrExtension);

    /**
     * Get the type of oauth login screen configured:
     * - SSO: use the client configured in #getSSOLoginActivityName
     * - WEBVIEW: open an embedded webview visiting the OAUTH from server
     * @return the type of screen to use during OAUTH login
     */
    public OAuthLoginScreenType getOauthLoginScreenType();

    /**
     * Gets the class name for the activity used to show login in case of SSO configuration.
     * @return the class name
     */
    public String getSSOLoginActivityName();

    /**
     * Gets the class name for the activity used to show logout in case of SSO configuration.
     * @return the class name
     */
    public String getSSOLogoutActivityName();

    /**
     * Gets the class for the oauth authenticator used in case of SSO configuration.
     * @return the class name
     */
    public String getSSOOAuth2AuthenticatorClassName();

    /**
     * Check if Logging of both Trace and DEBUG log levels is ON by default
     *
     * @return true if enable forceTraceLog
     */
    public boolean forceTraceLog();

    /**
     * Get the icons order of the refreshables card in home screen
     * @return a stringArray with the class name of refreshable
     */
    String[] getRefreshablesOrder();

    /**
     * Tells if InApp to Native DataSync is enabled or not
     * @return
     */
    public boolean isNativeDataSyncEnable();

    /**
     * Indicates whether the subscription button has to be shown
     * @return
     */
    public boolean isSubscriptionButtonAvailable();

    /**
     * Only used for the 'Terminate subscription' button in the subscription screen.
     * Indicates whether the button has to be shown
     * @return
     */
    public boolean isTerminateServiceButtonShown();

    /**
     * Indicates whether the greyed subscription cancel Schedule Text has to be shown
     * @return
     */
    public boolean isSubscriptionCancelShown();


    /**
     * Indicates the gui home screen to be shown (example: use a tree based browser)
     * @return
     */
    public MainScreenController.WidgetId getHomeWidgetId();

    public String getFirstName();

    public String getLastName();

    public String getCopyright();

    /**
     * @return true if the customization wants to prefill the phonenumber in WelcomeScreen. Default is false.
     */
    public boolean getPrefillPhoneNumber();

    /**
     * True if the Contacts should be automatically imported in DigitalLife first scan/discovery.
     * @return
     */
    public boolean getImportAllOnFirstScan();

    /**
     * Indicates if items found during a scan or a periodic discovery should be automatically imported into DigitalLife
     * @return
     */
    public boolean isAutomaticImportItemsIntoDigitalLife();

    /**
     * True to enable 'Family Create Alert Check Box' Option in sidemenu configuration card
     * @return
     */
    public boolean getFamilyCreateSidemenuAlertCheckBoxDefault();

    /**
     * False to disable email request screen entirely
     * @return
     */
    public boolean isEmailRequestScreenEnabled();



    /**
     * Get the URL that the user can call to start the SSO integration with an external service.
     * @return The URL to call in order to start the SSO integration.
     */
    public String externalUpgradeLinkWithSSOIntegrationCallback();

    /**
     * Provides the parameter name used for passing the sso token in the SSO flow
     * @return If for the SSO handshake a parameter (such as ssoToken) need to be passed, this method
     *         returns the name of the parameter (ssoToken in the example).
     */
    public String getExternalUpgradeLinkWithSSOIntegrationParameterName();

    /**
     * Flag that enables the external upgrade link with SSO integration instead of the plan service upgrade
     * @return True if the external upgrade link with SSO integration is used instead of the plan service one
     */
    public boolean externalUpgradeLinkWithSSOIntegration();

    /**
     * Flag for specifying if the external upgrade link button is forced to be shown or not
     * @return
     */
    public boolean externalUpgradeLinkButtonForcedToShown();

    /**
     *  true if the client is compiled using the photo editing sdk
     */
    public boolean isUsingPhotoEditingSDK();

    /**
     * True to show the inactive subscriptions
     * @return
     */
    public boolean isShowInactiveSubscriptionsEnabled();

    /**
     * @return the class name of the Firebase SDK wrapper
     */
    public String getFirebaseSDKWrapperClassName();

    /**
     * Customization entry used to determine if the client has to send an invitation
     * card to upload media item in Friends view
     * @return true if the card is enabled, false otherwise
     */
    public boolean emailInvitationCardEnabled();

    /**
     *
     * @return Web url of the help page
     */
    public String getHelpFromUrl();

    /**
     *
     * @return Final relative url or class for the element getHelpFromUrl. Leave it empty if it is not needed
     */
    public String getHelpCallback();

    /**
     * Default activation of faces detection in client.
     * @return true is facial detection enabled.
     */
    public boolean isFaceDetectionEnabled();
}
