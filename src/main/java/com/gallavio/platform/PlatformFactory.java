package com.gallavio.platform;

import android.content.Context;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.UserDataDeleter;
import com.gallavio.http.HttpConnectionAdapter;
import com.gallavio.storage.SQLTable;
import com.gallavio.storage.Table;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Creates the Android implementations of the platform services. {@link #setContext} must be
 * called first, with the application context.
 */
public class PlatformFactory {

    private static Context context;
    private static DialogManager dialogManager;
    /** Every table created, by name, so that the user data can be deleted. */
    private static final Map<String, Table> tables = new ConcurrentHashMap<>();

    public static void setContext(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static synchronized DialogManager getDialogManager() {
        if (dialogManager == null) {
            dialogManager = new AndroidDialogManager();
        }
        return dialogManager;
    }

    public static NetworkStatus createNetworkStatus() {
        return new NetworkStatus(context);
    }

    public static UserDataDeleter createUserDataDeleter(Controller controller) {
        return new UserDataDeleter(controller, tables.values());
    }

    public static HttpConnectionAdapter createHttpConnectionAdapterForSapi() {
        return new HttpConnectionAdapter();
    }

    public static HttpConnectionAdapter createHttpConnectionAdapterForSyncML() {
        return new HttpConnectionAdapter();
    }

    public static HttpConnectionAdapter createNormalHttpConnectionAdapter() {
        return new HttpConnectionAdapter();
    }

    /**
     * @param colTypes 0 text, 1 integer
     * @param autoKey true when an inserted row without key gets one (integer key column)
     */
    public static Table createTable(String name, String[] colNames, int[] colTypes, int keyIndex,
                                                 boolean autoKey) {
        Table table = new SQLTable(name, colNames, colTypes, keyIndex, autoKey);
        tables.put(name, table);
        return table;
    }

    public static SpaceSaver getSpaceSaver() {
        return new SpaceSaver(context);
    }
}
