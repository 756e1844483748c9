package com.gallavio.android.activities;

import android.widget.TextView;

import co.movistar.cloud.R;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.emailvalidation.EmailValidationClient;
import com.gallavio.sapi.models.profile.Email;
import com.gallavio.sapisync.SapiSyncHandler;
import com.gallavio.sapisync.sapi.SapiStore;
import com.gallavio.ui.CompositionRoot;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import standin.sapi.SapiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J11: the e-mail request card asks to verify the user's address and sends its validation;
 * continue goes on with the startup flow.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidEmailRequestScreenTest {

    private final SapiServer server = new SapiServer();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void verifySendsTheValidationAndContinueGoesOn() throws Exception {
        Configuration configuration = CompositionRoot.getConfiguration();
        configuration.setServerUri(server.start());
        server.addUser("ann", "secret");
        server.addEmail("ann", "ann@example.com");
        server.acceptTerms("ann");
        configuration.getCredentialsProvider().updateBasicCredentials("ann", "secret");
        SapiStore.getInstance().reset();
        new SapiSyncHandler(configuration).login();

        AndroidEmailRequestScreen screen = Robolectric.setupActivity(AndroidEmailRequestScreen.class);
        TextView title = screen.findViewById(R.id.emailrequest_title);
        TextView mainText = screen.findViewById(R.id.emailrequest_main_text);
        waitFor(() -> "Verify your e-mail".contentEquals(title.getText()));
        assertEquals("Your e-mail ann@example.com is not verified yet.", mainText.getText().toString());

        screen.findViewById(R.id.emailrequest_verify).performClick();
        waitFor(() -> "Check your inbox".contentEquals(title.getText()));
        assertEquals("We sent a verification link to ann@example.com.", mainText.getText().toString());
        assertEquals(Email.Status.VALIDATING,
                new EmailValidationClient(configuration).getEmails().blockingGet().get(0).getStatus());

        screen.findViewById(R.id.emailrequest_continue).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(AndroidHomeScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(configuration.getEmailRequestPending());
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.call());
    }
}
