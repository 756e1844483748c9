package com.gallavio.client.controller;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.services.ExternalServices;
import com.gallavio.client.services.Service;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.client.ui.MyConnectionsScreen;
import com.gallavio.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Drives the My Connections screen: shows the stored external services at once, refreshes them
 * from the server and opens the screen of the service the user picks.
 */
public class MyConnectionsScreenController {

    private static final String TAG_LOG = "MyConnectionsScreenController";

    private final MyConnectionsScreen screen;
    private final Configuration configuration;
    private final Localization localization;
    private final DisplayManager displayManager;
    private final ExternalServices externalServices;

    /**
     * Name of the service last pressed; null before the first press.
     */
    private String serviceName;

    public MyConnectionsScreenController(MyConnectionsScreen screen, Controller controller) {
        this.screen = screen;
        this.configuration = controller.getConfiguration();
        this.localization = controller.getLocalization();
        this.displayManager = controller.getDisplayManager();
        this.externalServices = controller.getExternalServices();

        screen.setMyConnections(externalServices.getAllServices());
        externalServices.refreshAllServices(new ExternalServices.RefreshListener() {
            @Override
            public void onRefreshStarted() {
            }

            @Override
            public void onRefreshCompleted(boolean success) {
                if (!success) {
                    Log.error(TAG_LOG, "Services refresh failed: the stored services stay shown");
                    return;
                }
                screen.getUiScreen().runOnUiThread(
                        () -> screen.setMyConnections(externalServices.getAllServices()));
            }
        });
    }

    /**
     * Opens the connection of an imported service, or the settings to import the service. The
     * screen is started with its ScreenID ordinal as request code.
     */
    public void servicePressed(Service service) {
        serviceName = service.getServiceName();
        Controller.ScreenID screenId = isServiceImported(service)
                ? Controller.ScreenID.SERVICE_VIEW_CONNECTION_SCREEN_ID
                : Controller.ScreenID.SERVICE_SETTINGS_SCREEN_ID;
        Map<String, Object> parameters = new HashMap<>();
        parameters.put(DisplayManager.SERVICE_NAME_PARAM, serviceName);
        displayManager.showScreenForResult(screenId, parameters, screenId.ordinal(), screen);
    }

    public String getHeaderTitleText() {
        return localization.getLanguage("my_connections_header_title");
    }

    public String getScreenTitle() {
        return localization.getLanguage("my_connections_screen_title");
    }

    /**
     * @return the name of the service last pressed, or null
     */
    public String getServiceName() {
        return serviceName;
    }

    /**
     * @return true when the service is authorized and imports at least one source
     */
    public boolean isServiceImported(Service service) {
        List<String> importedSources = service.getImportedSources();
        return service.getIsAuthorized() && importedSources != null && !importedSources.isEmpty();
    }

    /**
     * Stores whether the user wants the My Connections notification.
     */
    public void setCheckboxStatus(boolean enabled) {
        configuration.setMyConnectionsCheckBoxEnabled(enabled);
        configuration.save();
    }
}
