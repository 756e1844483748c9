/*
 * Points the shared configuration at the local SapiServer with one user's credentials, takes the
 * folder client from CompositionRoot and checks the code of two failed calls: createFolder throws
 * SAPIException, while addToFolder returns the error as its value.
 */
package com.gallavio.sapi.utils;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.sapi.SAPIException;
import com.gallavio.sapi.client.folder.IFolderClient;
import com.gallavio.sapisync.sapi.SapiStore;
import com.gallavio.ui.CompositionRoot;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import standin.sapi.SapiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * An error envelope answered to a SAPI client call becomes SAPIException with its code, for
 * calls that read data (throwIfSAPIError) and calls that read none (throwIfSapiError).
 */
@RunWith(RobolectricTestRunner.class)
public class SapiErrorTest {

    private final SapiServer server = new SapiServer();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void errorEnvelopeBecomesSapiExceptionWithItsCode() throws Exception {
        Configuration configuration = CompositionRoot.getConfiguration();
        configuration.setServerUri(server.start());
        server.addUser("ann", "secret");
        // The first limit is 0, the one the fail message below calls the depth limit, so a folder
        // made directly under the root is expected to be refused.
        server.setFolderLimits(0, 1000);
        configuration.getCredentialsProvider().updateBasicCredentials("ann", "secret");
        SapiStore.getInstance().reset();
        IFolderClient client = CompositionRoot.getFolderClient();

        try {
            client.createFolder("Trip", server.getRootFolderId("ann")).blockingGet();
            fail("created past the depth limit");
        } catch (SAPIException e) {
            assertEquals("FOL-1015", e.getCode());
        }
        // The error comes back as the returned value, hence the cast; 999999 is a folder id never
        // created in this test.
        Throwable error = client.addToFolder(Collections.singletonList(1L), 999999L).blockingGet();
        assertEquals("FOL-1001", ((SAPIException) error).getCode());
    }
}
