/*
 * Each test logs in through StartApp.logIn. Beforehand it replaces Analytics.monitor with a
 * recorder that appends every event to a synchronized list, so assertions compare event strings in
 * order. An event is written as its tag, followed by the extras map's toString when there are
 * extras; GOTO is the start of one such string. The screen is reached through the display manager,
 * through the notification controller and its broadcast receiver, or through a direct intent. The
 * tests then check the event list, the rows and the server's copy of a service.
 */
package com.gallavio.android.activities;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import co.movistar.cloud.R;

import com.gallavio.StartApp;
import com.gallavio.analytics.Analytics;
import com.gallavio.analytics.monitor.EventTracker;
import com.gallavio.analytics.monitor.Monitor;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.NotificationAnalytics;
import com.gallavio.client.controller.NotificationController;
import com.gallavio.client.services.Service;
import com.gallavio.client.source.Label;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.sapi.SapiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My Connections opened from the side menu lists the server's services; the My
 * Connections notification reports show, dismiss and click and its click opens the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MyConnectionsTest {

    /**
     * The start of the event that opening the screen sends. Each test appends the origin and the
     * closing brace, for example GOTO + "SIDE_MENU}".
     */
    private static final String GOTO = "my_connections{ACTION=MY_CONNECTIONS_GOTO, ORIGIN=MY_CONNECTIONS_GOTO_FROM_";

    private final SapiServer server = new SapiServer();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The list is synchronized so the tracker can add to it from other threads while the test
     * reads it.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private Configuration configuration;

    @Before
    public void setUp() throws Exception {
        // Replaced before logIn, so every event from the login onward is recorded.
        Analytics.monitor = new Monitor(app, Collections.singletonList(new EventTracker() {
            public void trackEvent(String tag, Map<String, String> extras) {
                // For example, a tag with extras {ACTION=X} is recorded as tag{ACTION=X}, and an
                // event without extras is recorded as its bare tag.
                events.add(tag + (extras.isEmpty() ? "" : extras.toString()));
            }

            public void trackScreen(Activity activity, String screenName) {
            }
        }));
        configuration = StartApp.logIn(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Checks that the intent targets My Connections before building the screen, so a wrong intent
     * fails here.
     */
    private static AndroidMyConnectionsScreen open(Intent intent) {
        assertEquals(AndroidMyConnectionsScreen.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AndroidMyConnectionsScreen.class, intent).setup().get();
    }

    @Test
    public void fromSideMenuListsTheServersServicesAndReportsTheOrigin() throws Exception {
        server.addService("ann", "facebook", "Facebook", true, true);
        server.addService("ann", "dropbox", "Dropbox", false, false);
        // A service the server no longer has, left in the cache by an earlier session.
        Controller.getInstance().getExternalServices()
                .saveService(new Gson().fromJson("{name:'gmail',display_name:'Gmail'}", Service.class), false);

        // Opening through the display manager with the side-menu origin is what produces the GOTO
        // event ending in SIDE_MENU.
        Controller.getInstance().getDisplayManager().showScreen(Controller.ScreenID.MY_CONNECTIONS_SCREEN_ID,
                Collections.<String, Object>singletonMap("MY_CONNECTIONS", "FROM_SIDEMENU"));
        ShadowLooper.idleMainLooper();
        // The screen is started from the application, so its intent is read from the application's
        // shadow.
        AndroidMyConnectionsScreen screen = open(shadowOf(app).getNextStartedActivity());
        assertEquals(Collections.singletonList(GOTO + "SIDE_MENU}"), events);

        ListView list = screen.findViewById(R.id.my_connections_list);
        List<String> names = new ArrayList<>();
        // The list fills after the server replies. It is read again every 20 ms, up to 200 times,
        // until it shows exactly the server's two services, which also shows that the cached
        // service missing from the server is left out.
        for (int wait = 0; wait < 200 && !names.equals(Arrays.asList("Dropbox", "Facebook")); wait++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            names.clear();
            // Header rows come first, so items are read from getHeaderViewsCount onward.
            for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
                names.add(((Service) list.getItemAtPosition(i)).getDisplayName());
            }
        }
        assertEquals(Arrays.asList("Dropbox", "Facebook"), names);
        for (int i = 0; i < 2; i++) {
            // Each row is built from the adapter the way the list would draw it, so its enabled
            // state and labels can be checked.
            View row = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
            assertEquals(names.get(i), ((TextView) row.findViewById(R.id.my_connections_row_tag)).getText().toString());
            // Dropbox is unavailable with nothing imported: drawn disabled, marked not available.
            assertEquals(i == 1, row.isEnabled());
            assertEquals(i == 1, row.findViewById(R.id.my_connections_service_not_available).getVisibility() == View.GONE);
        }

        CheckBox box = screen.findViewById(R.id.my_connections_alert_checkbox);
        // Uses the opposite of the current state, so the click must change the stored setting.
        boolean wanted = !box.isChecked();
        box.performClick();
        // A new Configuration built on the application must read the new value, so the setting was
        // written, not only held by the screen.
        assertEquals(wanted, new Configuration(app).isMyConnectionsCheckBoxEnabled());
        // The second event names the new state, for example MY_CONNECTIONS_NOTIFICATION_TRUE after
        // checking the box.
        assertEquals("my_connections{ACTION=MY_CONNECTIONS_NOTIFICATION_" + String.valueOf(wanted).toUpperCase() + "}",
                events.get(1));
    }

    @Test
    public void notificationReportsShowDismissAndClickAndItsClickOpensMyConnections() throws Exception {
        // The notification is posted through a new controller on the shared Controller, then read
        // back by its id.
        new NotificationController(Controller.getInstance()).showNotificationMyConnections();

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NotificationController.NOTIFICATION_ID_BASIC);
        assertEquals("Connect your accounts to Cloud and keep all your photos together",
                shadowOf(notification).getContentText().toString());
        assertEquals(Collections.singletonList("notification_my_connections_show"), events);
        // A notification of another type, for a label whose id passes the int range once prefixed.
        new NotificationController(Controller.getInstance()).showNotificationNewUsersJoinedLabel(
                new Label("12345678", "g", "Trip", Label.LabelType.ALBUM, null), Arrays.asList("bob", "eve"), false);
        // Its own show event comes second, after the My Connections show event.
        assertEquals("notification_new_users_in_label_show", events.get(1));

        // Android hands each broadcast to a new instance of the manifest's receiver.
        new NotificationAnalytics().onReceive(app, shadowOf(notification.deleteIntent).getSavedIntent());
        // The saved delete intent, handed to the receiver, gives the dismiss event and opens no
        // screen.
        assertEquals("notification_my_connections_dismiss", events.get(2));
        assertNull(shadowOf(app).getNextStartedActivity());

        // The saved content intent gives the click event and starts My Connections from the
        // application.
        new NotificationAnalytics().onReceive(app, shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals("notification_my_connections_click", events.get(3));
        open(shadowOf(app).getNextStartedActivity());
        // Building the opened screen adds the GOTO event with origin NOTIFICATION, which makes
        // five events in all.
        assertEquals(GOTO + "NOTIFICATION}", events.get(4));
        assertEquals(5, events.size());
    }

    @Test
    public void importingAnUnimportedServiceReportsItAndClosesMyConnections() throws Exception {
        server.addService("ann", "facebook", "Facebook", true, false);
        // The server's copy of the service is fetched into the local services before the screen
        // opens.
        Controller.getInstance().getExternalServices().refreshServiceSync("facebook");
        AndroidMyConnectionsScreen screen = open(new Intent(app, AndroidMyConnectionsScreen.class));
        ListView list = screen.findViewById(R.id.my_connections_list);
        int position = list.getHeaderViewsCount();
        // The row is found by service name, starting after the headers. The loop has no bound, so
        // the service must be in the list.
        while (!"facebook".equals(((Service) list.getItemAtPosition(position)).getServiceName())) {
            position++;
        }
        // Clicking the row starts the service screen for a result, and that result is captured
        // below.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);

        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AndroidServiceScreen.class.getName(), started.intent.getComponent().getClassName());
        AndroidServiceScreen service = Robolectric.buildActivity(AndroidServiceScreen.class, started.intent).setup().get();
        assertEquals("Facebook", ((TextView) service.findViewById(R.id.service_name)).getText().toString());
        Button button = service.findViewById(R.id.service_action);
        assertEquals("Import", button.getText().toString());
        // After the click, the test polls up to 200 times at 20 ms for the service screen to
        // finish.
        button.performClick();
        for (int wait = 0; wait < 200 && !service.isFinishing(); wait++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The server's copy of the service, not the screen, must show it as authorized and
        // importing photos.
        Service remote = Controller.getInstance().getExternalServices().getRemoteService("facebook");
        assertTrue(remote.getIsAuthorized());
        assertEquals(Collections.singletonList("photos"), remote.getImportedSources());

        // Robolectric does not pass the service screen's result back by itself, so it is handed to
        // My Connections here. My Connections then reports the enabled service and finishes.
        shadowOf(screen).receiveResult(started.intent, shadowOf(service).getResultCode(), shadowOf(service).getResultIntent());
        assertTrue(events.contains("xcloud{CLOUD=facebook, ACTION=ENABLE}"));
        assertTrue(screen.isFinishing());
    }
}
