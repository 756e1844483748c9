/*
 * Drives the app's LogoutHandler through the bus. Each test stores credentials with logIn, sends
 * LogoutTrigger causes with send, and then checks the configuration, its saved copy, the screens
 * the application started and the notifications posted. Triggers are ignored while a credentials
 * check is pending, which is the state before logIn. A disabled or deleted user goes to the
 * welcome screen with a dialog flag set. Invalid credentials reset the password and notify once,
 * two simultaneous triggers log out once, and a status change on the server surfaces at the next
 * REST or SAPI request.
 */
package com.gallavio.client.controller.logout;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import co.movistar.cloud.R;

import com.gallavio.StartApp;
import com.gallavio.android.activities.AndroidHomeScreen;
import com.gallavio.android.activities.AndroidLoginScreen;
import com.gallavio.android.activities.welcomescreen.AndroidWelcomeScreen;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.sapi.network.SapiRestClient;
import com.gallavio.sapisync.sapi.SapiHandler;
import com.gallavio.sync.LogoutTrigger;
import com.gallavio.util.bus.Bus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.sapi.SapiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Forced logouts, asked for by a LogoutTrigger on the bus and handled by the LogoutHandler the
 * application registers at start; the SAPI layer sends them when the server ends the session.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutHandlerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by every test; several tests read it back through new Configuration(app) to tell
     * saved state from state held only in memory.
     */
    private final Configuration configuration = Controller.getInstance().getConfiguration();

    /** What a successful login leaves in the configuration. */
    private void logIn(String password) {
        // Sets the credentials and clears the pending check, then saves, so a freshly loaded
        // Configuration sees the same login.
        configuration.getCredentialsProvider().updateBasicCredentials("ann", password);
        configuration.setCredentialsCheckPending(false);
        configuration.save();
    }

    private static void send(LogoutTrigger.Cause cause) {
        Bus.getInstance().sendMessage(cause.getTrigger());
    }

    private Intent nextScreen() {
        // Each call consumes one intent started from the application and returns null once none is
        // left.
        return shadowOf(app).getNextStartedActivity();
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf(notificationManager());
    }

    @Test
    public void logOutFromTheHomeMenuReturnsToTheWelcomeScreen() {
        logIn("secret");
        AndroidHomeScreen home = Robolectric.buildActivity(AndroidHomeScreen.class).setup().get();

        shadowOf(home).clickMenuItem(R.id.menuid_logout);

        assertTrue(configuration.isCredentialsCheckPending());
        Intent last = null;
        // Drains every started intent and keeps the last, so any screens started before the
        // welcome one do not affect the check.
        for (Intent next = nextScreen(); next != null; next = nextScreen()) {
            last = next;
        }
        assertEquals(AndroidWelcomeScreen.class.getName(), last.getComponent().getClassName());
    }

    @Test
    public void triggersAreIgnoredWhileTheCredentialsCheckIsPending() {
        // No logIn here: a fresh configuration already has the credentials check pending, the
        // state in which triggers must be ignored.
        assertTrue(configuration.isCredentialsCheckPending());
        configuration.getCredentialsProvider().updateBasicCredentials("ann", "secret");

        // Every cause is sent. Afterwards no flag, the password, any screen or any notification
        // may have changed.
        for (LogoutTrigger.Cause cause : LogoutTrigger.Cause.values()) {
            send(cause);
        }

        assertFalse(configuration.getUserDisabledDialog());
        assertFalse(configuration.getUserDeletedDialog());
        assertFalse(configuration.isForceLogoutWarning());
        assertEquals("secret", configuration.getCredentialsProvider().getPassword());
        assertNull(nextScreen());
        assertEquals(0, notifications().size());
    }

    @Test
    public void disabledOrDeletedUserIsLoggedOutToTheWelcomeScreenWithItsDialogFlagSaved() {
        logIn("secret");
        send(LogoutTrigger.Cause.UserDisabled);

        assertTrue(configuration.isCredentialsCheckPending());
        // Read through a new Configuration, so the flag must have been saved, not just set.
        assertTrue(new Configuration(app).getUserDisabledDialog());
        assertFalse(configuration.getUserDeletedDialog());
        // A disabled user keeps the password, unlike invalid credentials, which reset it.
        assertEquals("secret", configuration.getCredentialsProvider().getPassword());
        Intent screen = nextScreen();
        assertEquals(AndroidWelcomeScreen.class.getName(), screen.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK means the welcome screen replaces the whole task.
        assertTrue((screen.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // The logout left a check pending, so logging in again is needed for the second trigger to
        // be handled.
        logIn("secret");
        send(LogoutTrigger.Cause.UserDeleted);

        assertTrue(new Configuration(app).getUserDeletedDialog());
        assertTrue(configuration.isCredentialsCheckPending());
        assertEquals(AndroidWelcomeScreen.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void triggersSentAtOnceFromTwoThreadsLogOutOnce() throws Exception {
        logIn("secret");
        Thread[] senders = {new Thread(() -> send(LogoutTrigger.Cause.UserDisabled)),
                new Thread(() -> send(LogoutTrigger.Cause.UserDisabled))};
        // A logout stops at the refresh trigger held here, so both triggers are sent meanwhile
        synchronized (Controller.getInstance().getRefreshTrigger()) {
            for (Thread sender : senders) {
                sender.start();
            }
            // Holding the lock for 300 ms gives both threads time to send their trigger before any
            // logout gets past it; once released, exactly one logout may follow.
            Thread.sleep(300);
        }
        for (Thread sender : senders) {
            sender.join();
        }
        ShadowLooper.idleMainLooper();

        assertEquals(AndroidWelcomeScreen.class.getName(), nextScreen().getComponent().getClassName());
        // A second started screen would mean a second logout.
        assertNull(nextScreen());
    }

    /**
     * The request must throw. Any Exception counts, while fail throws an AssertionError, an Error
     * that escapes the catch.
     */
    private static void refused(Callable<?> request) {
        try {
            request.call();
            fail("answered");
        } catch (Exception expected) {
        }
    }

    @Test
    public void userDisabledDeletedOrWithChangedPasswordOnTheServerIsLoggedOutAtTheNextRequest() throws Exception {
        SapiServer server = new SapiServer();
        try {
            StartApp.logIn(server).setCredentialsCheckPending(false);
            server.setUserStatus("ann", SapiServer.STATUS_DISABLED);
            // Ann is disabled on the server, so this REST request is refused and must set off the
            // logout with its dialog flag.
            refused(() -> new SapiRestClient(configuration).get("folders/roots", Object.class));
            assertTrue(configuration.getUserDisabledDialog());
            assertEquals(AndroidWelcomeScreen.class.getName(), nextScreen().getComponent().getClassName());

            // The logout left the check pending, which would make the next trigger be ignored, so
            // it is cleared again.
            configuration.setCredentialsCheckPending(false);
            server.setUserStatus("ann", SapiServer.STATUS_DELETED);
            // The same path through SapiHandler, for a deleted user.
            refused(() -> new SapiHandler(configuration).query("GET", "profile", null, null));
            assertTrue(configuration.getUserDeletedDialog());
            assertEquals(AndroidWelcomeScreen.class.getName(), nextScreen().getComponent().getClassName());

            // In front, the login screen opens with the warning
            server.setUserStatus("ann", SapiServer.STATUS_ACTIVE);
            // A changed password makes the stored one invalid while ann stays active.
            server.setPassword("ann", "changed");
            Robolectric.buildActivity(AndroidHomeScreen.class).setup();
            configuration.setCredentialsCheckPending(false);
            refused(() -> new SapiRestClient(configuration).get("folders/roots", Object.class));
            // Idling the main looper lets the screen change it posted happen before the check.
            ShadowLooper.idleMainLooper();
            Intent login = nextScreen();
            assertEquals(AndroidLoginScreen.class.getName(), login.getComponent().getClassName());
            // Starting the login screen with the intent it was given must show exactly one view
            // with the invalid-credentials warning text.
            AndroidLoginScreen screen = Robolectric.buildActivity(AndroidLoginScreen.class, login).setup().get();
            ArrayList<View> warnings = new ArrayList<>();
            screen.getWindow().getDecorView().findViewsWithText(warnings,
                    app.getString(R.string.warning_bar_invalid_credentials), View.FIND_VIEWS_WITH_TEXT);
            assertEquals(1, warnings.size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void invalidCredentialsForgetThePasswordAndNotifyInBackgroundOnlyOnce() {
        logIn("secret");
        send(LogoutTrigger.Cause.InvalidCredentials);

        Configuration saved = new Configuration(app);
        assertTrue(saved.isCredentialsCheckPending());
        assertTrue(saved.isForceLogoutWarning());
        // The password is reset to the customization's default while the username is kept, both in
        // the saved configuration.
        assertEquals(Controller.getInstance().getCustomization().getPasswordDefault(),
                saved.getCredentialsProvider().getPassword());
        assertEquals("ann", saved.getUsername());
        List<Notification> shown = notifications().getAllNotifications();
        // Exactly one notification is posted, with the invalid-credentials text.
        assertEquals(1, shown.size());
        assertEquals(app.getString(R.string.notification_invalid_credentials),
                shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Cancelling clears the earlier notification, so the count below only sees new ones.
        notificationManager().cancelAll();
        logIn("new secret");
        send(LogoutTrigger.Cause.InvalidCredentials);

        // After a fresh logIn, a second InvalidCredentials trigger leaves the login and new
        // password in place and posts nothing.
        assertFalse(configuration.isCredentialsCheckPending());
        assertEquals("new secret", configuration.getCredentialsProvider().getPassword());
        assertEquals(0, notifications().size());
    }
}
