/*
 * Each test drives AndroidLoginScreen through its auto-login extras. It runs against a local SAPI
 * server that setUp prepares with one user who has accepted the terms. The test then follows the
 * started intents with StartApp.next and StartApp.start. next polls an activity for the screen it
 * opens and returns null after the given number of 50 ms tries. Assertions read the shared
 * Configuration to see what each login left behind, such as the pending credentials check or the
 * My Connections setting.
 */
package com.gallavio.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import co.movistar.cloud.R;

import com.gallavio.StartApp;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.ui.CompositionRoot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.sapi.SapiServer;

import static com.gallavio.StartApp.next;
import static com.gallavio.StartApp.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login screen logs in and the startup flow opens the home screen; sign-up from the
 * welcome screen goes through the terms and sign-up screens to the home screen; a user who must
 * pay gets the plan screen, where the billing stand-in never completes a purchase; offline, the
 * login only says so; another user than the last one starts from clean local data.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    private final SapiServer server = new SapiServer();
    private Configuration configuration;

    @Before
    public void setUp() throws Exception {
        configuration = CompositionRoot.getConfiguration();
        // Each test gets a new server on a free port, so the URI is set again for every test.
        configuration.setServerUri(server.start());
        // No e-mail request screen in the way: the flow goes from terms and plan to home
        configuration.setEmailRequestPending(false);
        server.addUser("ann", "secret");
        server.acceptTerms("ann");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void autoLoginOpensHomeScreen() throws Exception {
        // Waits up to 100 tries of 50 ms, about 5 s, for the home screen. A successful login must
        // also clear the pending credentials check.
        assertEquals(AndroidHomeScreen.class.getName(), className(next(login("secret"), 100)));
        assertFalse(configuration.isCredentialsCheckPending());
    }

    @Test
    public void wrongPasswordOpensNoScreen() throws Exception {
        Activity screen = login("wrong");
        // Waits 40 tries, about 2 s, with no screen started. The check stays pending because the
        // password was rejected.
        assertNull(next(screen, 40));
        assertTrue(configuration.isCredentialsCheckPending());
    }

    @Test
    public void offlineLoginOnlySaysSoAndKeepsTheCredentialsCheckAsItWas() throws Exception {
        // Set to false first, so the last assertion shows that the offline attempt left the check
        // unchanged.
        configuration.setCredentialsCheckPending(false);
        Context app = RuntimeEnvironment.getApplication();
        // With no active network info, the device reads as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity screen = login("secret");
        AlertDialog dialog = null;
        // Waits up to 100 tries for the error dialog before its message is read.
        for (int wait = 0; wait < 100 && dialog == null; wait++) {
            ShadowLooper.idleMainLooper();
            dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            Thread.sleep(50);
        }
        assertEquals(app.getString(R.string.login_signin_network_error),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(next(screen, 10));
        assertFalse(configuration.isCredentialsCheckPending());
    }

    @Test
    public void signUpFromWelcomeScreenOpensHomeScreen() throws Exception {
        // Each step starts the screen that the previous one opened: welcome, terms, sign-up, then
        // the login screen that sign-up hands over to, and finally home.
        Activity welcome = StartApp.launch();
        welcome.findViewById(R.id.welcomescreen_btnsignup).performClick();
        Activity terms = start(next(welcome, 100));
        terms.findViewById(R.id.terms_accept).performClick();
        Activity signup = start(next(terms, 100));
        ((EditText) signup.findViewById(R.id.login_username)).setText("bob");
        ((EditText) signup.findViewById(R.id.login_password)).setText("pass");
        signup.findViewById(R.id.login_button).performClick();
        Activity login = start(next(signup, 100));
        assertEquals(AndroidHomeScreen.class.getName(), className(next(login, 100)));
    }

    @Test
    public void paymentRequiredOpensPlanScreenThatStaysUnpaid() throws Exception {
        // A user marked as payment required and without a subscription is sent to the plan screen
        // instead of home.
        server.setUserStatus("ann", SapiServer.STATUS_PAYMENT_REQUIRED);
        server.setSubscription("ann", null);
        Intent plan = next(login("secret"), 100);
        assertEquals(AndroidChooseSubscriptionScreen.class.getName(), className(plan));
        Activity screen = start(plan);
        screen.findViewById(R.id.subscription_buy).performClick();
        // Idling runs the work posted by the buy click, so the toast is there to read.
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getString(R.string.subscription_not_paid), ShadowToast.getTextOfLatestToast());
        assertNull(next(screen, 10));
        // The plan screen neither starts another screen nor finishes, so the user stays on it.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anotherUserStartsFromCleanDataTheSameUserKeepsIt() throws Exception {
        server.addUser("bob", "pass");
        server.acceptTerms("bob");
        // Uses the opposite of the current setting, so a return to the earlier value is visible
        // later.
        boolean annsChoice = !configuration.isMyConnectionsCheckBoxEnabled();
        next(login("secret"), 100);
        configuration.setMyConnectionsCheckBoxEnabled(annsChoice);

        // A second login as the same user must keep the changed choice.
        next(login("secret"), 100);
        assertEquals(annsChoice, configuration.isMyConnectionsCheckBoxEnabled());

        assertEquals(AndroidHomeScreen.class.getName(), className(next(login("bob", "pass"), 100)));
        // A different user gets the value from before the first login, because that user starts
        // from clean local data.
        assertEquals(!annsChoice, configuration.isMyConnectionsCheckBoxEnabled());
    }

    private Activity login(String password) {
        return login("ann", password);
    }

    /**
     * The two extras make the screen log in by itself once it is set up, with no typing.
     */
    private Activity login(String username, String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AndroidLoginScreen.class)
                .putExtra(AndroidLoginScreen.EXTRA_AUTO_LOGIN_USERNAME, username)
                .putExtra(AndroidLoginScreen.EXTRA_AUTO_LOGIN_PASSWORD, password);
        return Robolectric.buildActivity(AndroidLoginScreen.class, intent).setup().get();
    }

    /**
     * Throws if the intent is null, that is, when no screen was started.
     */
    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }
}
