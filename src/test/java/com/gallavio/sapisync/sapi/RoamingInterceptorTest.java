/*
 * Runs two configurations against one local SapiServer while Robolectric reports an active mobile
 * network that is roaming: the shared one from CompositionRoot, and one built after
 * roaming_saver_status 2 is written to the configuration preferences. Only the first may create a
 * folder; the second's call must fail with HttpConnectionForbiddenWhileRoamingException as its
 * cause, and a final listing shows the blocked folder never reached the server.
 */
package com.gallavio.sapisync.sapi;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.http.HttpConnectionForbiddenWhileRoamingException;
import com.gallavio.sapi.client.folder.FolderClient;
import com.gallavio.sapi.models.folder.Folder;
import com.gallavio.ui.CompositionRoot;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

import standin.sapi.SapiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * With roaming saver status 2 no request leaves the device while it roams; with the default
 * status requests go ahead.
 */
@RunWith(RobolectricTestRunner.class)
public class RoamingInterceptorTest {

    private final SapiServer server = new SapiServer();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void roamingSaverStatus2BlocksRequestsWhileRoaming() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = server.start();
        server.addUser("ann", "secret");
        long root = server.getRootFolderId("ann");
        SapiStore.getInstance().reset();
        // Taken before the preference write, and expected to go on allowing requests while
        // roaming.
        Configuration allowing = CompositionRoot.getConfiguration();
        // commit stores the status before the next line builds a Configuration over the same
        // preferences.
        app.getSharedPreferences("configuration", Context.MODE_PRIVATE).edit()
                .putInt("roaming_saver_status", 2).commit();
        Configuration saving = new Configuration(app);
        for (Configuration configuration : new Configuration[]{allowing, saving}) {
            configuration.setServerUri(url);
            configuration.getCredentialsProvider().updateBasicCredentials("ann", "secret");
        }
        // A connected mobile network of subtype 0; the true marks it available.
        NetworkInfo roaming = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        // setRoaming is hidden from the public SDK, so it is called by reflection.
        ReflectionHelpers.callInstanceMethod(roaming, "setRoaming", ClassParameter.from(boolean.class, true));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(roaming);

        new FolderClient(allowing).createFolder("Allowed", root).blockingGet();
        try {
            new FolderClient(saving).createFolder("Blocked", root).blockingGet();
            fail("sent while roaming");
        } catch (RuntimeException e) {
            // blockingGet rethrows a checked error wrapped in a RuntimeException, so the roaming
            // exception is expected as its cause; e becomes the message if it is not.
            assertTrue(String.valueOf(e), e.getCause() instanceof HttpConnectionForbiddenWhileRoamingException);
        }

        List<Folder> folders = new FolderClient(allowing).listFolder(root).blockingGet();
        assertEquals(1, folders.size());
        assertEquals("Allowed", folders.get(0).getName());
    }
}
