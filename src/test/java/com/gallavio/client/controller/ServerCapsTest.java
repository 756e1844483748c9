/*
 * Reads the app's server capabilities before and after a capabilities check against SapiServer.
 * With no server contacted, FOLDERS_SHARE is unsupported, the SAPI version is unknown and the
 * trash expiry is 0 days. The server then reports a version, a feature list and a trash expiry in
 * minutes, and ServerCapsHandler.startServerCapsCheck fetches them. A new Configuration built from
 * the application reads the results back, which shows they were saved and not only held in memory.
 */
package com.gallavio.client.controller;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.configuration.SystemInformationModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.sapi.SapiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The system information the server gives reaches the app's capabilities; before the server
 * has told anything they fall back to their defaults.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerCapsTest {

    private final SapiServer server = new SapiServer();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void capabilitiesComeFromTheServersSystemInformationAndDefaultWithoutIt() throws Exception {
        Configuration configuration = Controller.getInstance().getConfiguration();
        SystemInformationModel unknown = configuration.getSystemInformationModel();
        assertFalse(ServerCaps.from(configuration).isSupported(ServerCaps.Feature.FOLDERS_SHARE));
        assertEquals(SystemInformationModel.SAPI_VERSION_UNKNOWN, unknown.getSapiVersion());
        assertEquals(0, unknown.getTrashItemsExpireDays());

        configuration.setServerUri(server.start());
        server.setSapiVersion("24.0.0.11-3");
        server.setFeatures("FOLDERS_SHARE");
        // 3 × 1440 − 1 = 4319 minutes, one minute short of three days; the expected 2 shows that
        // partial days are rounded down.
        server.setTrashExpireMinutes(3 * 1440 - 1);
        new ServerCapsHandler(configuration, null).startServerCapsCheck(false, true);

        // A configuration freshly loaded from the application, separate from the one the handler
        // wrote to.
        SystemInformationModel known = new Configuration(RuntimeEnvironment.getApplication()).getSystemInformationModel();
        assertTrue(ServerCaps.from(configuration).isSupported(ServerCaps.Feature.FOLDERS_SHARE));
        assertEquals("24.0.0.11", known.getSapiVersion());
        assertEquals(2, known.getTrashItemsExpireDays());
    }
}
