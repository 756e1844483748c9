/*
 * Logs a user into a SapiServer started for each test, refreshes system information, and asks the
 * startup flow's intent supplier which screen follows the login screen. setUp stores the server
 * URI and credentials before any login. nextAfterLogin sets the server's feature list first, so
 * each call sees only the capabilities given to that call.
 */
package com.gallavio.client.ui.startupflow;

import android.app.Activity;

import com.gallavio.android.activities.AndroidEmailRequestScreen;
import com.gallavio.android.activities.AndroidHomeScreen;
import com.gallavio.android.activities.AndroidTermsScreen;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.sapisync.SapiSyncHandler;
import com.gallavio.ui.CompositionRoot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.sapi.SapiServer;

import static org.junit.Assert.assertEquals;

/**
 * After the login the startup flow shows the terms and the e-mail request in the order the
 * server's capabilities give, and the home screen once both are done.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupFlowTest {

    private final SapiServer server = new SapiServer();
    private final Configuration configuration = Controller.getInstance().getConfiguration();
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    @Before
    public void setUp() throws Exception {
        // start returns the server's URI, which every later SAPI call uses.
        configuration.setServerUri(server.start());
        server.addUser("ann", "secret");
        configuration.getCredentialsProvider().updateBasicCredentials("ann", "secret");
        configuration.setCredentialsCheckPending(false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each call logs in again and reads system information, so the features just set reach the
     * configuration; the result is the class name that the next-screen intent targets.
     */
    private String nextAfterLogin(String... features) {
        server.setFeatures(features);
        SapiSyncHandler sapiSyncHandler = new SapiSyncHandler(configuration);
        sapiSyncHandler.login();
        sapiSyncHandler.updateSystemInformation();
        return CompositionRoot.getStartupFlowIntentSupplier(true, activity)
                .getIntentForNextScreen(Controller.ScreenID.LOGIN_SCREEN_ID, activity).getComponent().getClassName();
    }

    @Test
    public void termsAndEmailRequestComeInTheServersOrderThenHome() {
        // With no features the terms screen comes first; with the listed feature the e-mail
        // request comes first.
        assertEquals(AndroidTermsScreen.class.getName(), nextAfterLogin());
        assertEquals(AndroidEmailRequestScreen.class.getName(), nextAfterLogin("EMAIL_REQUEST_BEFORE_TERMS_AND_CONDITIONS"));

        // Both steps are now done: the terms are accepted on the server for ann and the e-mail
        // request flag is cleared locally, so the next login leads to the home screen.
        server.acceptTerms("ann");
        configuration.setEmailRequestPending(false);
        assertEquals(AndroidHomeScreen.class.getName(), nextAfterLogin());
    }
}
