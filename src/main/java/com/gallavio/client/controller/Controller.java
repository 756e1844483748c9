package com.gallavio.client.controller;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.customization.Customization;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.refreshable.RefreshablePluginManager;
import com.gallavio.client.services.ExternalServices;
import com.gallavio.client.ui.DisplayManager;

/**
 * Service locator of the application. AppInitializer creates the single instance when the
 * application starts; every other class reads it through getInstance(). The collaborators that
 * need the controller itself are created on first use.
 */
public class Controller {

    /**
     * Identifies each screen of the application. Screens are started with the ordinal as request
     * code, so callers compare activity results against ordinal().
     */
    public enum ScreenID {
        UNDEFINED_SCREEN_ID,
        SPLASH_SCREEN_ID,
        WELCOME_SCREEN_ID,
        LOGIN_SCREEN_ID,
        SIGNUP_SCREEN_ID,
        OAUTH2_WEBVIEW_SCREEN_ID,
        SSO_LOGIN_SCREEN_ID,
        MOBILECONNECT_LOGIN_SCREEN,
        TERMS_OF_SERVICE_SCREEN_ID,
        EMAIL_REQUEST_SCREEN_ID,
        CHOOSE_SUBSCRIPTION_SCREEN_ID,
        HOME_SCREEN_ID,
        WEB_VIEW_SCREEN_ID,
        MY_CONNECTIONS_SCREEN_ID,
        SERVICE_SETTINGS_SCREEN_ID,
        SERVICE_VIEW_CONNECTION_SCREEN_ID,
        FOLDERS_SEARCH_SCREEN,
        SEARCH_SCREEN_GALLERY_ID,
        FAMILY_SCREEN,
        SECURE_STUFF_SCREEN_ID,
        EXPAND_PHONE_SCREEN_ID,
        WATCHFOLDER_SELECTION_SCREEN_ID
    }

    /**
     * Gives the activity classes of features that have no ScreenID.
     */
    public class ActivityClassProvider {

        /**
         * This program holds no blog screen: the blog invitation opens the home screen.
         */
        public Class getBlogActivity() {
            return displayManager.getScreenClass(ScreenID.HOME_SCREEN_ID);
        }
    }

    private static Controller instance;

    private final Configuration configuration;
    private final Customization customization;
    private final DisplayManager displayManager;
    private final Localization localization;

    private final RefreshTrigger refreshTrigger = new RefreshTrigger();
    private final NetworkTaskExecutor networkTaskExecutor = new NetworkTaskExecutor();
    private final ActivityClassProvider activityClassProvider = new ActivityClassProvider();

    private RefreshablePluginManager refreshablePluginManager;
    private ExternalServices externalServices;
    private NotificationController notificationController;

    private Controller(Configuration configuration, Customization customization,
                       DisplayManager displayManager, Localization localization) {
        this.configuration = configuration;
        this.customization = customization;
        this.displayManager = displayManager;
        this.localization = localization;
    }

    /**
     * Creates the single instance; a later call replaces it.
     */
    public static synchronized Controller createInstance(Configuration configuration,
                                                         Customization customization,
                                                         DisplayManager displayManager,
                                                         Localization localization) {
        instance = new Controller(configuration, customization, displayManager, localization);
        return instance;
    }

    /**
     * @throws IllegalStateException when the application has not been initialized yet
     */
    public static synchronized Controller getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Controller not created: AppInitializer.i(Context) has not run");
        }
        return instance;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public Customization getCustomization() {
        return customization;
    }

    public DisplayManager getDisplayManager() {
        return displayManager;
    }

    public Localization getLocalization() {
        return localization;
    }

    public synchronized RefreshablePluginManager getRefreshablePluginManager() {
        if (refreshablePluginManager == null) {
            refreshablePluginManager = new RefreshablePluginManager(this);
        }
        return refreshablePluginManager;
    }

    public synchronized ExternalServices getExternalServices() {
        if (externalServices == null) {
            externalServices = new ExternalServices(this);
        }
        return externalServices;
    }

    public synchronized NotificationController getNotificationController() {
        if (notificationController == null) {
            notificationController = new NotificationController(this);
        }
        return notificationController;
    }

    public RefreshTrigger getRefreshTrigger() {
        return refreshTrigger;
    }

    public NetworkTaskExecutor getNetworkTaskExecutor() {
        return networkTaskExecutor;
    }

    public ActivityClassProvider getActivityClassProvider() {
        return activityClassProvider;
    }
}
