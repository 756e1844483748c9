/*
 * Drives the welcome screen under three resource qualifiers against a local SapiServer, started in
 * setUp with user ann (password secret) already accepting the terms. The OAuth2 test clicks the
 * login button, brings up the web screen it starts, and has logInOnAuthorizationPage send the
 * credentials over HTTP and hand the redirect to the web view's client. While ann is deleted, the
 * login ends in an error dialog; once she is active, it leads to the home screen. The Firebase and
 * SSO tests start the sign-in activity by hand and pass its result back with receiveResult,
 * because Robolectric records started activities without running them.
 */
package com.gallavio.android.activities.welcomescreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import co.movistar.cloud.R;

import com.gallavio.StartApp;
import com.gallavio.android.activities.AndroidHomeScreen;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.ui.CompositionRoot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;

import standin.sapi.SapiServer;
import standin.signin.SignInActivity;

import static com.gallavio.StartApp.next;
import static com.gallavio.StartApp.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Log in on the welcome screen of the customizations with other auth types (test resources
 * selected by qualifier): the OAuth2 web login, refused then accepted, the cancelled Firebase
 * sign-in and the SSO sign-in, cancelled then accepted.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherAuthTypesLoginTest {

    /**
     * JUnit makes a new test object for each test method, so every test gets its own server, alive
     * only between setUp's start and tearDown's stop.
     */
    private final SapiServer server = new SapiServer();

    @Before
    public void setUp() throws Exception {
        Configuration configuration = CompositionRoot.getConfiguration();
        // start() returns the base URI, and the configuration must point at it before any screen
        // is launched.
        configuration.setServerUri(server.start());
        configuration.setEmailRequestPending(false);
        server.addUser("ann", "secret");
        // Every successful login below depends on this state: ann exists with password secret and
        // has accepted the terms.
        server.acceptTerms("ann");
        // Nobody is signed in on the stand-in's sign-in screen yet
        SignInActivity.signedInToken = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    @Config(qualifiers = "mcc001")
    public void oauth2WebLoginRefusedOffersToTryAgainThenOpensHomeScreen() throws Exception {
        Activity welcome = StartApp.launch();
        welcome.findViewById(R.id.welcomescreen_oauth2_login_button).performClick();
        // The click only records an intent; start(next(...)) brings up the screen it names, the
        // web login screen holding the authorization page.
        Activity web = start(next(welcome, 100));

        // Ann is switched to deleted after the page is loaded, so the server refuses the login
        // that follows.
        server.setUserStatus("ann", SapiServer.STATUS_DELETED);
        logInOnAuthorizationPage(web);
        AlertDialog dialog = null;
        // The login's progress dialog comes first
        for (int wait = 0; wait < 100 && (dialog == null || dialog instanceof ProgressDialog); wait++) {
            ShadowLooper.idleMainLooper();
            dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            Thread.sleep(50);
        }
        assertEquals(web.getString(R.string.common_generic_error),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button is the offer to try again; it makes the web screen start a new login
        // screen, which next(web, ...) picks up.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        server.setUserStatus("ann", SapiServer.STATUS_ACTIVE);
        // With ann active again, the same credentials are accepted on the second attempt.
        Activity again = start(next(web, 100));
        logInOnAuthorizationPage(again);
        // The home screen is only checked as the class of the next started intent; it is never
        // launched.
        assertEquals(AndroidHomeScreen.class.getName(), next(again, 100).getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "mcc002")
    public void cancelledFirebaseSignInStaysOnWelcomeScreen() throws Exception {
        Activity welcome = StartApp.launch();
        welcome.findViewById(R.id.welcomescreen_firebase_login_button).performClick();
        Intent signInIntent = shadowOf(welcome).getNextStartedActivity();
        // The sign-in intent is implicit, so the package manager resolves it to an activity class,
        // and a copy carrying that explicit class is started.
        Activity signIn = start(new Intent(signInIntent).setClassName(welcome, welcome.getPackageManager()
                .resolveActivity(signInIntent, 0).activityInfo.name));
        // button2 cancels the sign-in; its result code and data are then handed back to the
        // welcome screen by hand.
        signIn.findViewById(android.R.id.button2).performClick();
        shadowOf(welcome).receiveResult(signInIntent, shadowOf(signIn).getResultCode(),
                shadowOf(signIn).getResultIntent());
        ShadowLooper.idleMainLooper();
        // No further screen is started and the welcome screen is not finishing, so the cancel
        // leaves the user where they were.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertFalse(welcome.isFinishing());
    }

    @Test
    @Config(qualifiers = "mcc003")
    public void cancelledSsoSignInGoesBackToWelcomeScreenToSignInAgain() throws Exception {
        // The server has to know this token for ann, because the second sign-in round below
        // returns it.
        server.addAccessToken("ann", "token");
        Activity welcome = StartApp.launch();
        // The first round (null) cancels with button2; the second types "token" and confirms with
        // button1.
        for (String token : new String[] {null, "token"}) {
            welcome.findViewById(R.id.welcomescreen_sso_login_button).performClick();
            Activity sso = start(next(welcome, 100));
            // The SSO screen starts the sign-in screen itself, so the result goes back to sso, not
            // to welcome.
            Intent signInIntent = shadowOf(sso).getNextStartedActivity();
            Activity signIn = start(signInIntent);
            if (token != null) {
                ((EditText) signIn.findViewById(android.R.id.edit)).setText(token);
            }
            signIn.findViewById(token == null ? android.R.id.button2 : android.R.id.button1).performClick();
            shadowOf(sso).receiveResult(signInIntent, shadowOf(signIn).getResultCode(),
                    shadowOf(signIn).getResultIntent());
            // After the cancel this is a fresh welcome screen; after the accepted token it is the
            // home screen, which the final assertion checks.
            welcome = start(next(sso, 100));
        }
        assertEquals(AndroidHomeScreen.class, welcome.getClass());
    }

    /**
     * Sends the user's username and password as the stand-in's authorization page does and hands
     * the redirect it answers to the screen's web view.
     */
    private static void logInOnAuthorizationPage(Activity web) throws Exception {
        // The web view is taken as the first child of the content view.
        WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        // The last loaded URL is the authorization page. The credentials are appended with a
        // leading "&", which fits only because that URL already carries a query string.
        String page = shadowOf(webView).getLastLoadedUrl();
        HttpURLConnection connection = (HttpURLConnection) new URL(page + "&username=ann&password=secret")
                .openConnection();
        // Redirects are not followed, so the Location header of the server's answer can be read
        // and passed on.
        connection.setInstanceFollowRedirects(false);
        String redirect = connection.getHeaderField("Location");
        connection.disconnect();
        // The redirect goes to the screen's WebViewClient, as a navigation in the web view would,
        // so the screen carries on with the login.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
    }
}
