package com.gallavio.android;

import android.app.Application;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.logout.LogoutHandler;
import com.gallavio.client.upgrade.easy.EasyUpgradersController;
import com.gallavio.util.Log;

import io.reactivex.plugins.RxJavaPlugins;

/**
 * The application: wires the controller, analytics, the data upgrades and the logout handler
 * before any screen starts.
 */
public class MainApplication extends Application {

    private static final String TAG_LOG = "MainApplication";

    /**
     * Kept so the handler registered on the bus lives as long as the application.
     */
    private LogoutHandler logoutHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // An error that no stream can take any more, such as the second failed call of a zip
        // whose first call failed, is logged: the default handler would end the app
        RxJavaPlugins.setErrorHandler(e -> Log.error(TAG_LOG, "Undeliverable error", e));
        Controller controller = AppInitializer.i(this).getController();
        AnalyticsInitializer.Companion.init(this);
        EasyUpgradersController.upgradeAll();
        logoutHandler = LogoutHandler.from(controller, this::onInvalidCredentialsLogout);
    }

    public LogoutHandler getLogoutHandler() {
        return logoutHandler;
    }

    /**
     * The logout handler has already shown the login screen or the notification; the warning is
     * shown by the login screen, which finds the forced-logout flag set.
     */
    private void onInvalidCredentialsLogout() {
        Log.info(TAG_LOG, "Logged out because the credentials are no longer valid");
    }
}
