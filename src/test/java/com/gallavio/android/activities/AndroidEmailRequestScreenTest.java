/*
 * Both tests log a user into a local SAPI server, open the e-mail request screen and poll its
 * views with waitFor. waitFor idles the main looper between tries so that server replies reach the
 * UI. The first test sets up the login by hand, adding an address and accepted terms. The second
 * uses StartApp.logIn and types addresses into the card. What the screen sent is checked on the
 * server through a new EmailValidationClient, not on the screen.
 */
package com.gallavio.android.activities;

import android.widget.EditText;
import android.widget.TextView;

import co.movistar.cloud.R;

import com.gallavio.StartApp;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import standin.sapi.SapiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The e-mail request card asks to verify the user's address and sends its validation;
 * continue goes on with the startup flow; after an error a good address is still saved, can be
 * corrected, and once validated the card goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidEmailRequestScreenTest {

    /**
     * JUnit creates one instance per test, so each test gets its own server, and tearDown stops
     * it.
     */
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
        // The address and accepted terms are on the server before login, so the card opens on the
        // verify step for that address.
        server.addEmail("ann", "ann@example.com");
        server.acceptTerms("ann");
        configuration.getCredentialsProvider().updateBasicCredentials("ann", "secret");
        // The store is reset before login so that state from an earlier test is not reused.
        SapiStore.getInstance().reset();
        new SapiSyncHandler(configuration).login();

        AndroidEmailRequestScreen screen = Robolectric.setupActivity(AndroidEmailRequestScreen.class);
        TextView title = screen.findViewById(R.id.emailrequest_title);
        TextView mainText = screen.findViewById(R.id.emailrequest_main_text);
        // The title is filled in after the server replies, so it is polled rather than read once.
        waitFor(() -> "Verify your e-mail".contentEquals(title.getText()));
        assertEquals("Your e-mail ann@example.com is not verified yet.", mainText.getText().toString());

        screen.findViewById(R.id.emailrequest_verify).performClick();
        waitFor(() -> "Check your inbox".contentEquals(title.getText()));
        assertEquals("We sent a verification link to ann@example.com.", mainText.getText().toString());
        // The server's own record must show the address as VALIDATING after the verify click.
        assertEquals(Email.Status.VALIDATING,
                new EmailValidationClient(configuration).getEmails().blockingGet().get(0).getStatus());

        screen.findViewById(R.id.emailrequest_continue).performClick();
        // peekNextStartedActivity leaves the intent in place, so the next line can still take it
        // with getNextStartedActivity.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(AndroidHomeScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(configuration.getEmailRequestPending());
    }

    @Test
    public void aGoodAddressIsSavedAfterABadOneAndCanBeCorrected() throws Exception {
        Configuration configuration = StartApp.logIn(server);
        ActivityController<AndroidEmailRequestScreen> controller = Robolectric.buildActivity(AndroidEmailRequestScreen.class);
        AndroidEmailRequestScreen screen = controller.setup().get();
        EditText address = screen.findViewById(R.id.emailrequest_address);
        // The first address is malformed and fails. The other two are valid, and the list checked
        // below ends with only the last of them.
        String[] typed = {"hal-at-example", "gil@example.com", "gil.work@example.org"};
        for (int i = 0; i < typed.length; i++) {
            address.setText(typed[i]);
            screen.findViewById(R.id.emailrequest_save).performClick();
            // Each save shows one toast, so the loop waits for the count to reach i + 1 before
            // typing the next address. shown is a copy because the lambda needs an effectively
            // final value.
            int shown = i + 1;
            waitFor(() -> ShadowToast.shownToastCount() == shown);
        }
        assertTrue(ShadowToast.showedToast("The e-mail could not be validated. Please try again."));
        // The field stays enabled after the error, so the address can still be corrected.
        assertTrue(address.isEnabled());
        assertEquals(List.of(new Email("gil.work@example.org", Email.Status.NOT_YET_VALIDATED)),
                new EmailValidationClient(configuration).getEmails().blockingGet());

        // Once the address is validated on the server, cycling the activity through stop, restart
        // and start must make the screen go on to another activity.
        server.setEmailStatus("ann", "gil.work@example.org", SapiServer.EMAIL_VALIDATED);
        controller.stop().restart().start();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
    }

    /**
     * Polls up to 200 times, about 5 s with 25 ms sleeps, idling the main looper after each sleep.
     * The final assert fails the test if the condition never held.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.call());
    }
}
