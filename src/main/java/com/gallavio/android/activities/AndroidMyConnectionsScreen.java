/*
 * Android screen that lists the external services a user can connect, each with an icon, an
 * imported checkmark and an availability state, plus a checkbox for the My Connections
 * notification setting. onCreate reads the app controller, reports an entry analytics event,
 * builds the list with a header and creates the MyConnectionsScreenController that the row click
 * listener, the adapter and the checkbox all share. setMyConnections fills the list through the
 * inner adapter. onActivityResult handles results from the service settings and view connection
 * screens, reports enable or disable analytics, and then closes this screen.
 */
package com.gallavio.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.movistar.cloud.R;

import com.gallavio.analytics.Analytics;
import com.gallavio.analytics.constants.Event;
import com.gallavio.analytics.constants.ExtraKey;
import com.gallavio.analytics.constants.ExtraValue;
import com.gallavio.analytics.monitor.AnalyticsExtras;
import com.gallavio.analytics.util.AnalyticsUtils;
import com.gallavio.android.AppInitializer;
import com.gallavio.android.TooltipManager;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.MyConnectionsScreenController;
import com.gallavio.client.services.Service;
import com.gallavio.client.services.ServicesUtils;
import com.gallavio.client.ui.MyConnectionsScreen;
import com.gallavio.util.Log;
import com.gallavio.util.StringUtil;

import java.util.HashMap;
import java.util.Vector;

public class AndroidMyConnectionsScreen extends ScreenBasicFragmentActivity implements MyConnectionsScreen {

    private static final String TAG_LOG = "AndroidMyConnectionsScreen";

    /**
     * Keys must match Service.getServiceName() for every listed service, since getView passes the
     * looked-up value straight to setBackgroundResource, which takes an int.
     */
    private static final HashMap<String, Integer> serviceIcons = new HashMap<>();

    static {
        /** Fill static hashmap with service icons */
        serviceIcons.put("facebook", R.drawable.myconnection_icon_facebook);
        serviceIcons.put("dropbox", R.drawable.myconnection_icon_dropbox);
        serviceIcons.put("gmail", R.drawable.myconnection_icon_gmail);
        serviceIcons.put("instagram", R.drawable.myconnection_icon_instagram);

    }

    /**
     * Holds the view id that getView gives each row's "more" arrow, so each service's arrow has
     * its own id. The same key rule as serviceIcons applies.
     */
    private static final HashMap<String, Integer> resourceIds = new HashMap<String, Integer>();

    static {
        /** Fill static hashmap with service icons resourceIds */
        resourceIds.put("facebook", R.id.myconnections_facebook_next);
        resourceIds.put("dropbox", R.id.myconnections_dropbox_next);
        resourceIds.put("gmail", R.id.myconnections_gmail_next);
        resourceIds.put("instagram", R.id.myconnections_instagram_next);
    }

    private MyConnectionsScreenController myConnectionsScreenController;
    private Controller controller;
    private Configuration configuration;

    private ListView myConnectionsList;
    private TextView headerTitle;
    private LayoutInflater layoutInflater;
    private CheckBox checkboxNativeNotification;
    private MyConnectionsListAdapter myConnectionsListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Log.isLoggable(Log.TRACE)) {
            Log.trace(TAG_LOG, "onCreate");
        }

        // configuration is kept because initCheckboxWidget reads the checkbox's initial state from
        // it.
        controller = AppInitializer.i(this.getApplicationContext()).getController();
        configuration = controller.getConfiguration();

        // The entry event is sent only when the intent carries extras. An origin is added only for
        // the two known values: "FROM_SIDEMENU" adds the side menu origin, while any other or
        // missing value sends the event with just the action.
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {

            String myConnectionsOrigin = extras.getString("MY_CONNECTIONS");
            AnalyticsExtras analyticsExtras = new AnalyticsExtras();
            analyticsExtras.put(ExtraKey.ACTION, ExtraValue.MY_CONNECTIONS_GOTO);

            if (myConnectionsOrigin != null) {
                switch (myConnectionsOrigin) {

                    case "FROM_NOTIFICATION":
                        analyticsExtras.put(ExtraKey.ORIGIN, ExtraValue.MY_CONNECTIONS_GOTO_FROM_NOTIFICATION);
                        break;

                    case "FROM_SIDEMENU":
                        analyticsExtras.put(ExtraKey.ORIGIN, ExtraValue.MY_CONNECTIONS_GOTO_FROM_SIDE_MENU);
                        break;

                    default:
                        break;

                }
            }

            reportAnalytics(Event.MY_CONNECTIONS, analyticsExtras);
        }

        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(R.layout.actmyconnections);

        // Add Header to ListView
        View listHeader = layoutInflater.inflate(R.layout.vwmyconnectionsheader, null);
        myConnectionsList = findViewById(R.id.my_connections_list);
        // Passing false keeps the header from being selectable, but the header still takes list
        // position 0, so service rows start at position 1.
        myConnectionsList.addHeaderView(listHeader, null, false);
        myConnectionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows that getView disabled are ignored here, so tapping them does nothing.
                if (!view.isEnabled())
                    return;
                // getItemAtPosition accounts for the header offset, so position 1 gives services
                // element 0; indexing the adapter directly would be off by one.
                Service service = (Service) (myConnectionsList.getItemAtPosition(position));
                myConnectionsScreenController.servicePressed(service);
            }
        });

        // The listener above reads this field only when a click happens, so creating the
        // controller after registering the listener is fine. The controller is given this screen
        // as its MyConnectionsScreen.
        myConnectionsScreenController = new MyConnectionsScreenController(this, controller);
        headerTitle = findViewById(R.id.my_connections_header_title);
        headerTitle.setText(myConnectionsScreenController.getHeaderTitleText());

        checkboxNativeNotification = findViewById(R.id.my_connections_alert_checkbox);

        // The up arrow is handled in onOptionsItemSelected as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(myConnectionsScreenController.getScreenTitle());

        // This must run after configuration and the checkbox field are set, because it reads both.
        initCheckboxWidget();

    }

    /**
     * Request codes are ordinals of Controller.ScreenID values. Each branch closes this screen
     * only when its returned boolean flag is true.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);

        if(requestCode == Controller.ScreenID.SERVICE_SETTINGS_SCREEN_ID.ordinal()) {
            Log.debug(TAG_LOG, "onActivityResult for Settings Service Screen");

            if (resultCode == Activity.RESULT_OK && intent.hasExtra("RESULT_IMPORT_ACTIVATED")) {
                Log.debug(TAG_LOG, "Service import activated");
                boolean result = intent.getBooleanExtra("RESULT_IMPORT_ACTIVATED", false);

                if(result){
                    // Here the service name comes from the result intent, whereas the disconnect
                    // branch below gets it from the controller.
                    String serviceName = intent.getStringExtra("RESULT_IMPORT_SERVICE");
                    AnalyticsExtras extras = new AnalyticsExtras();

                    // With a null or empty name the analytics event is skipped, but the screen is
                    // still hidden.
                    if (StringUtil.isNotNullNorEmpty(serviceName)) {
                        extras.put(ExtraKey.CLOUD, AnalyticsUtils.Companion.normalizeCloudValue(serviceName));
                        extras.put(ExtraKey.ACTION, ExtraValue.ENABLE);
                        reportAnalytics(Event.XCLOUD, extras);
                    }

                    controller.getDisplayManager().hideScreen(this);
                }
            }
        } else if (requestCode == Controller.ScreenID.SERVICE_VIEW_CONNECTION_SCREEN_ID.ordinal()) {
            Log.debug(TAG_LOG, "onActivityResult for View Connection Service Screen");

            if (resultCode == Activity.RESULT_OK && intent.hasExtra("RESULT_ACCOUNT_DISCONNECTED")) {
                Log.debug(TAG_LOG, "Service disconnected");
                boolean result = intent.getBooleanExtra("RESULT_ACCOUNT_DISCONNECTED", false);

                if(result){
                    // The name comes from the controller, not the result intent.
                    String serviceName = myConnectionsScreenController.getServiceName();

                    if (StringUtil.isNotNullNorEmpty(serviceName)) {
                        AnalyticsExtras extras = new AnalyticsExtras();
                        extras.put(ExtraKey.CLOUD, AnalyticsUtils.Companion.normalizeCloudValue(serviceName));
                        extras.put(ExtraKey.ACTION, ExtraValue.DISABLE);
                        reportAnalytics(Event.XCLOUD, extras);
                    }

                    controller.getDisplayManager().hideScreen(this);
                }
            }
        }
    }

    protected void onPause() {
        super.onPause();
        // Closes any tooltip balloons this activity shows whenever it leaves the foreground.
        TooltipManager.dismissAllBalloons(this);
    }

    /**
     * The first call creates the adapter; later calls swap in the new vector on the same adapter.
     * setAdapter is called in both cases.
     */
    public void setMyConnections(Vector<Service> services) {
        if (myConnectionsListAdapter == null) {
            myConnectionsListAdapter = new MyConnectionsListAdapter(services);
        } else {
            myConnectionsListAdapter.updateServices(services);
        }
        myConnectionsList.setAdapter(myConnectionsListAdapter);
    }

    private class MyConnectionsListAdapter extends BaseAdapter {

        /**
         * This is the caller's vector reference, replaced wholesale by updateServices.
         */
        private Vector<Service> services;

        public MyConnectionsListAdapter(Vector<Service> services) {
            this.services = services;
        }

        public int getCount() {
            return services.size();
        }

        public Object getItem(int position) {
            return services.elementAt(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled, so every visual property is set on every call in both branches
         * (checkmark VISIBLE or GONE, alpha 1 or 0.5, arrow and label visibility); otherwise a
         * reused row would keep the previous service's state.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            ImageView icon;
            ImageView checkmark;
            TextView tag;
            TextView serviceNotDisponible;

            Service service = services.elementAt(position);

            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.vwmyconnectionsrow, null);
            }

            icon = convertView.findViewById(R.id.my_connections_row_img);
            tag = convertView.findViewById(R.id.my_connections_row_tag);
            serviceNotDisponible = convertView.findViewById(R.id.my_connections_service_not_available);
            checkmark = convertView.findViewById(R.id.my_connections_row_checkmark);
            tag.setText(service.getDisplayName());
            icon.setBackgroundResource(serviceIcons.get(service.getServiceName()));

            // if the service is already imported then display the checkmark
            // else do not show anything
            if(myConnectionsScreenController.isServiceImported(service)) {
                checkmark.setVisibility(View.VISIBLE);
            } else {
                checkmark.setVisibility(View.GONE);
            }

            // The arrow is found by tag because setId below replaces its id per service, so a
            // recycled row's arrow could not be found by a fixed id.
            ImageView more = convertView.findViewWithTag("my_connections_row_more");
            more.setId(resourceIds.get(service.getServiceName()));

            // A row is disabled only when ServicesUtils reports the service as not available with
            // import disabled. A disabled row is drawn at half alpha, hides its arrow and ignores
            // clicks. The "not available" label depends only on isAvailable, so an unavailable
            // service whose import is still enabled stays clickable but shows the label.
            Boolean isServiceEnabled = !ServicesUtils.getServiceNotAvailableAndImportDisabled(service);

            convertView.setEnabled(isServiceEnabled);
            if(isServiceEnabled)
                convertView.setAlpha(1f);
            else
                convertView.setAlpha(0.5f);
            more.setVisibility(isServiceEnabled ? View.VISIBLE : View.GONE);
            serviceNotDisponible.setVisibility(service.isAvailable() ? View.GONE : View.VISIBLE);

            return convertView;
        }

        /**
         * This replaces the backing vector, and notifyDataSetChanged makes the list call getView
         * again for the new contents.
         */
        public void updateServices(Vector<Service> services) {
            this.services = services;
            notifyDataSetChanged();
        }
    }

    private void initCheckboxWidget() {
        // The initial checked state comes from configuration. Each click stores the new state
        // through the controller and reports it as a true or false analytics action.
        checkboxNativeNotification.setChecked(configuration.isMyConnectionsCheckBoxEnabled());
        checkboxNativeNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a CheckBox the state is already toggled when onClick runs, so this is the
                // new value.
                boolean enabled = ((CheckBox) v).isChecked();
                myConnectionsScreenController.setCheckboxStatus(enabled);
                AnalyticsExtras analyticsExtras = new AnalyticsExtras();
                analyticsExtras.put(ExtraKey.ACTION, enabled ? ExtraValue.MY_CONNECTIONS_NOTIFICATION_TRUE : ExtraValue.MY_CONNECTIONS_NOTIFICATION_FALSE);

                reportAnalytics(Event.MY_CONNECTIONS, analyticsExtras);
            }
        });
    }

    /**
     * Every event from this screen goes through the shared Analytics.monitor.
     */
    public void reportAnalytics(Event event, AnalyticsExtras extras) {
        Analytics.monitor.sendEvent(event, extras);
    }

    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.MY_CONNECTIONS_SCREEN_ID;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action bar's home (up) button behaves the same as the back key.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public Activity getUiScreen() {
        return this;
    }
}
