/*
 * Points the shared configuration at the local SapiServer with a user that exists but is disabled,
 * then expects SapiSyncHandler.login to fail with code HTTP-403.
 */
package com.gallavio.sapisync;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.sapisync.sapi.SapiStore;
import com.gallavio.ui.CompositionRoot;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.sapi.SapiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The login the app's jobs rest on tells a disabled user apart.
 */
@RunWith(RobolectricTestRunner.class)
public class SapiSyncHandlerTest {

    private final SapiServer server = new SapiServer();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginOfDisabledUserFailsWithHttp403() throws Exception {
        Configuration configuration = CompositionRoot.getConfiguration();
        configuration.setServerUri(server.start());
        server.addUser("ann", "secret");
        server.setUserStatus("ann", SapiServer.STATUS_DISABLED);
        configuration.getCredentialsProvider().updateBasicCredentials("ann", "secret");
        // Clearing the singleton SapiStore keeps state left by an earlier test in this process out
        // of the login.
        SapiStore.getInstance().reset();

        try {
            new SapiSyncHandler(configuration).login();
            fail("logged in");
        } catch (SapiException e) {
            assertEquals("HTTP-403", e.getCode());
        }
    }
}
