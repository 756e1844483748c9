/*
 * Keeps a local table of external services in step with the server, with at most one row per
 * service name. Read methods open servicesTable, query it and close it again in a finally block.
 * getAllServicesQueryResult is the one exception: on success it leaves the table open for the
 * caller. Refresh methods fetch services through a fresh ExternalServiceHandler and write each one
 * via updateService and saveToTable. A full refresh also deletes cached rows whose names the
 * server no longer returns. Every save then notifies the optional SaveExternalServiceListener with
 * the new service and the row it replaced.
 */
package com.gallavio.client.services;

import com.gallavio.client.controller.Controller;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.storage.QueryFilter;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.SQLTable;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;

import io.reactivex.Completable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.jetbrains.annotations.NotNull;

public class ExternalServices {

    public static final String SERVICE_ID = "_id";

    public static final String SERVICE_NAME = "name";

    public static final String SERVICE_DISPLAY_NAME = "display_name";

    public static final String SERVICE_ACCOUNT_NAME = "account_name";

    public static final String SERVICE_AUTH_URL = "authUrl";

    public static final String SERVICE_AUTH_TYPE = "authType";

    public static final String SERVICE_API_KEY = "api_key";

    public static final String SERVICE_AUTHORIZED = "authorized";

    public static final String SERVICE_AVAILABLE = "available";

    public static final String SERVICE_HAS_ALBUMS = "has_albums";

    public static final String SERVICE_SUPPORTS_RECIPIENTS = "supports_recipients";

    public static final String SERVICE_SUPPORTS_EXPORT_MULTIPLE = "supports_export_multiple";

    public static final String SERVICE_HAS_PRIVACY = "has_privacy";

    public static final String SERVICE_LAST_USED_ALBUM_NAME = "last_used_album_name";

    public static final String SERVICE_LAST_USED_ALBUM_ID = "last_used_album_id";

    public static final String SERVICE_LAST_USED_ALBUM_PRIVACY = "last_used_album_privacy";

    public static final String SERVICE_LAST_USED_ITEM_PRIVACY_TYPE = "last_used_item_privacy_type";

    public static final String SERVICE_ITEM_ATTRIBUTES = "item_attributes";

    public static final String SERVICE_ALBUM_ATTRIBUTES = "album_attributes";

    public static final String SERVICE_ITEM_PRIVACY_TYPES = "item_privacy_types";

    public static final String SERVICE_SOURCES = "item_sources";    
    
    public static final String SERVICE_IMPORTED_SOURCES = "import_sources";

    public static final String SERVICE_ALBUM_PRIVACY = "album_privacy";

    public static final String SERVICE_CONNECTION_ERROR = "connection_error";

    public static final String SERVICE_IMPORT_STATUS = "import_status";
    public static final String SERVICE_IMPORT_STATUS_IMPORTING = "importing";
    public static final String SERVICE_IMPORT_STATUS_DELETING = "deleting";
    public static final String SERVICE_IMPORT_STATUS_UPDATING = "updating";

    public static final String SERVICE_LAST_IMPORT_DATE = "last_import_date";

    public static final String SERVICE_NAME_FACEBOOK = "facebook";

    public static final String SERVICE_NAME_INSTAGRAM = "instagram";

    public static final String SERVICE_NAME_GMAIL = "gmail";

    public static final String SERVICE_NAME_DROPBOX = "dropbox";

    private static final String TAG_LOG = "ExternalServices";

    /**
     * Column names, paired by position with SERVICE_COL_TYPES: both arrays hold 26 entries. A new
     * column must go into both arrays at the same index, or names and types will no longer line
     * up.
     */
    private static final String[] SERVICE_COL_NAMES =
            new String[] {
                SERVICE_ID, 
                SERVICE_NAME, 
                SERVICE_DISPLAY_NAME, 
                SERVICE_ACCOUNT_NAME, 
                SERVICE_AUTH_URL,
                SERVICE_AUTH_TYPE,
                SERVICE_LAST_USED_ALBUM_ID,
                SERVICE_LAST_USED_ALBUM_NAME,
                SERVICE_LAST_USED_ALBUM_PRIVACY,
                SERVICE_HAS_ALBUMS,
                SERVICE_HAS_PRIVACY,
                SERVICE_SUPPORTS_RECIPIENTS,
                SERVICE_SUPPORTS_EXPORT_MULTIPLE,
                SERVICE_AUTHORIZED,
                SERVICE_ITEM_ATTRIBUTES,
                SERVICE_ITEM_PRIVACY_TYPES,
                SERVICE_LAST_USED_ITEM_PRIVACY_TYPE,
                SERVICE_SOURCES,
                SERVICE_API_KEY,
                SERVICE_CONNECTION_ERROR,
                SERVICE_IMPORTED_SOURCES,
                SERVICE_IMPORT_STATUS,
                SERVICE_ALBUM_PRIVACY,
                SERVICE_ALBUM_ATTRIBUTES,
                SERVICE_LAST_IMPORT_DATE,
                SERVICE_AVAILABLE};

    /**
     * Each entry is the type code for the column name at the same index in SERVICE_COL_NAMES.
     */
    private static final int[] SERVICE_COL_TYPES =
            new int[] {
                1, 
                0, 
                0, 
                0, 
                0, 
                0,
                0,
                0,
                0,
                1, 
                1, 
                1,
                1,
                1,
                0,
                0,
                0,
                0,
                0,
                1,
                0,
                0,
                0,
                0,
                1,
                1};

    /**
     * Supplies the network task executor for every handler built by createExternalServiceHandler.
     */
    private Controller controller;

    /**
     * Shared by every method here, each of which opens and closes it around its own work, so a
     * caller that gets it through getTable must do the same.
     */
    protected Table servicesTable;

    /**
     * When null, saves happen without any notification.
     */
    private SaveExternalServiceListener saveServiceListener;

    public ExternalServices(Controller controller) {
        this.controller = controller;
        // The stored table name fixes which data is read, so changing it points the cache at a
        // different, possibly empty table.
        servicesTable = PlatformFactory.createTable("external_services4", SERVICE_COL_NAMES, SERVICE_COL_TYPES, 0, true);
    }

    /**
     * Builds a new handler on each call rather than reusing one, and is protected so a subclass
     * can return its own handler.
     */
    protected ExternalServiceHandler createExternalServiceHandler() {
        return new ExternalServiceHandler(controller, controller.getNetworkTaskExecutor(), -1, -1);
    }

    /**
     * Returns the cached services ordered by the display-name column, or an empty vector if the
     * query fails; it never returns null.
     */
    public Vector<Service> getAllServices() {
        Vector<Service> services = new Vector<>();

        QueryResult res = null;
        try {
            servicesTable.open();
            // getColIndexOrThrow resolves the display-name column index used for ordering.
            res = servicesTable.query(null, servicesTable.getColIndexOrThrow(SERVICE_DISPLAY_NAME), true);

            if (res != null) {
                while (res.hasMoreElements()) {
                    Tuple service = res.nextElement();
                    services.add(ExternalServiceUtils.createServiceFromTuple(service));
                }
            }

        } catch (IOException e) {
            Log.error(TAG_LOG, "Failed to load services", e);
        } finally {
            // Closes the table first and then the result, swallowing errors from each so the other
            // still gets closed.
            try {
                servicesTable.close();
            } catch(Exception e) {}
            if (res != null) {
                try {
                    res.close();
                } catch (Exception e) {}
            }
        }

        return services;
    }

    /**
     * Returns null when the query fails. Otherwise the table stays open for reading the result:
     * close the result, then getTable(), when done.
     */
    public QueryResult getAllServicesQueryResult() {
        // Closes the table only when the query throws; on success the open table backs the
        // returned result.
        try {
            servicesTable.open();
            return servicesTable.query();
        } catch (IOException e) {
            Log.error(TAG_LOG, "Failed to load services", e);
            try {
                servicesTable.close();
            } catch(Exception ex) {}
        }
        return null;
    }

    /**
     * Returns null when no cached row carries this name or the lookup fails.
     */
    public Service getService(String serviceName) {
        Tuple serviceTuple = getServiceTuple(serviceName);
        if (serviceTuple != null) {
            return ExternalServiceUtils.createServiceFromTuple(serviceTuple);
        }
        return null;
    }

    /**
     * Opens the table, clears it through Table.reset and always closes it again, logging any
     * IOException instead of throwing it.
     */
    public void reset() {
        try {
            servicesTable.open();
            servicesTable.reset();
        } catch (IOException e) {
            Log.error(TAG_LOG, "Failed to load services cache", e);
        } finally {
            try {
                servicesTable.close();
            } catch(Exception e) {}
        }
    }

    /**
     * Returns the first row whose name column equals name, or null. The table is already closed
     * when this returns, because finally runs even after the return inside try.
     */
    private Tuple getServiceTuple(String name) {
        QueryResult res = null;
        try {
            servicesTable.open();

            QueryFilter filter = servicesTable.createQueryFilter();
            // The filter compares the name column for equality with the given name.
            filter.addValueFilter(servicesTable.getColIndexOrThrow(SERVICE_NAME), true, QueryFilter.EQUALS, name);
            res = servicesTable.query(filter);

            if (res != null && res.hasMoreElements()) {
                return res.nextElement();
            }

        } catch (IOException e) {
            Log.error(TAG_LOG, "Failed to load service", e);
        } finally {
            try {
                servicesTable.close();
            } catch(Exception e) {}
            if (res != null) {
                try {
                    res.close();
                } catch (Exception e) {}
            }
        }

        return null;
    }

    /**
     * Completes when the refresh finishes whether or not it succeeded, since the success flag is
     * ignored; the Completable never signals an error.
     */
    public Completable refreshAllServicesCompletable() {
        return Completable.create(emitter ->
            refreshAllServices(new ExternalServices.RefreshListener() {
                @Override
                public void onRefreshStarted() { }

                @Override
                public void onRefreshCompleted(boolean success) {
                    // Skips completion if the subscriber has already disposed.
                    if (!emitter.isDisposed()) {
                        emitter.onComplete();
                    }
                }
            }));
    }
    /**
     * Runs on a new thread in a fixed order: read the cache, fetch from the server, upsert every
     * remote service, then delete stale rows. For example, with cached {a, b} and remote {b, c}, b
     * is updated, c is inserted and a is deleted.
     */
    public void refreshAllServices(RefreshListener listener) {

        new Thread(() -> {
            try {
                if (listener != null) {
                    listener.onRefreshStarted();
                }

                Vector<Service> currentCachedServices = getAllServices();
                // An IOException here ends the refresh before any row is changed.
                Vector<Service> remoteServices = createExternalServiceHandler().getAllServices();

                Map<String, Service> currentServicesMap = buildNameServiceMap(currentCachedServices);
                Map<String, Service> remoteServicesMap = buildNameServiceMap(remoteServices);

                // HashMap key order is unspecified, so services are written in no particular
                // order.
                for (String serviceName : remoteServicesMap.keySet()) {
                    Service remoteService = remoteServicesMap.get(serviceName);
                    Log.trace(TAG_LOG, "service refresh for: " + remoteService.getDisplayName());
                    updateService(remoteService);

                }
                // Any cached name that is missing from the remote map is treated as removed on the
                // server.
                for (String serviceName : currentServicesMap.keySet()) {
                    if (!remoteServicesMap.keySet().contains(serviceName)) {
                        // The lookup closes the table, and finds nothing once the row is gone.
                        Tuple cachedTuple = getServiceTuple(serviceName);
                        if (cachedTuple != null) {
                            // The table must be reopened here because getServiceTuple closed it.
                            servicesTable.open();
                            try {
                                servicesTable.delete(cachedTuple.getKey());
                            } finally {
                                servicesTable.close();
                            }
                        }
                    }
                }

                // Success is reported only after every update and delete has finished.
                if (listener != null) {
                    listener.onRefreshCompleted(true);
                }

            } catch (IOException e) {
                Log.error(TAG_LOG, "Failed to refresh external service from server", e);
                if (listener != null) {
                    listener.onRefreshCompleted(false);
                }
            }
        }).start();
    }

    @NotNull
    private Map<String, Service> buildNameServiceMap(Vector<Service> cachedServices) {
        // If two services share a name, the later one in the vector replaces the earlier.
        Map<String, Service> cachedServicesMap = new HashMap<>();
        for (Service service : cachedServices) {
            cachedServicesMap.put(service.getServiceName(), service);
        }
        return cachedServicesMap;
    }

    public void refreshService(String name, RefreshListener listener) {

        // Returns at once, and the listener is called from the new thread.
        new Thread(getRefreshServiceRunnable(name, listener)).start();
    }

    public void refreshServiceSync(String name) {

        // Calling run() instead of start() executes the runnable on the calling thread, so this
        // blocks until the refresh is done.
        new Thread(getRefreshServiceRunnable(name, null)).run();
    }

    private Runnable getRefreshServiceRunnable(String name, RefreshListener listener) {
        return () -> {
            try {
                if (listener != null) {
                    listener.onRefreshStarted();
                }
                // Retrieve the service info from the server
                Service remoteService = createExternalServiceHandler().getService(name);
                updateService(remoteService);
                if (listener != null) {
                    listener.onRefreshCompleted(true);
                }

            } catch (IOException e) {
                Log.error(TAG_LOG, "Failed to refresh external service from server", e);
                if (listener != null) {
                    listener.onRefreshCompleted(false);
                }
            }
        };
    }
    /**
     * Fetches from the server without touching the cache, and returns null on IOException.
     */
    public Service getRemoteService(String name) {
        try {
            // Retrieve the service info from the server
            return createExternalServiceHandler().getService(name);

        } catch (IOException e) {
            Log.error(TAG_LOG, "Failed to refresh external service from server", e);
        }
        return null;
    }

    /**
     * Settles the last-used album before saving. If the cached and new albums share an id, the
     * cached album object is kept; otherwise the server album list is searched for that id. When
     * nothing matches, the new service keeps its own album.
     */
    public void updateService(Service newService) throws IOException {
        Tuple currentServiceTuple = getServiceTuple(newService.getServiceName());
        Service currentService = null;
        if (currentServiceTuple != null) {
            currentService = ExternalServiceUtils.createServiceFromTuple(currentServiceTuple);
        }

        // Only authorized services that have albums go through album resolution.
        if (newService.getIsAuthorized() && newService.getHasAlbums()) {

            Album lastUsedAlbum = newService.getLastUsedAlbum();
            Album currentLastUsedAlbum = currentService != null ? currentService.getLastUsedAlbum() : null;
            if (currentLastUsedAlbum != null && lastUsedAlbum != null &&
                lastUsedAlbum.getId().equals(currentLastUsedAlbum.getId())) {
                // No change
                newService.setLastUsedAlbum(currentLastUsedAlbum);

            } else {
                if (lastUsedAlbum != null) {
                    // Costs one extra network call, made only when the album id changed or there
                    // is no cached album.
                    Vector<Album> allAlbums = createExternalServiceHandler().getServiceAlbums(newService);
                    if(allAlbums != null) {
                        // The loop does not break, so if several albums share the id, the last one
                        // wins.
                        for (Album album : allAlbums) {
                            if (album.getId().equals(lastUsedAlbum.getId())) {
                                newService.setLastUsedAlbum(album);
                            }
                        }
                    }
                }
            }
        }

        // Notifies the listener on a separate thread.
        saveToTable(newService, currentServiceTuple, true);
    }

    /**
     * Defaults to asynchronous listener notification.
     */
    public void saveService(Service service) {
        saveService(service, true);
    }

    public void saveService(Service service, boolean async) {
        // The lookup closes the table before saveToTable reopens it.
        Tuple currentServiceTuple = getServiceTuple(service.getServiceName());
        saveToTable(service, currentServiceTuple, async);
    }

    /**
     * Updates the existing row when a tuple was found, otherwise inserts a new one. Write errors
     * are logged, not thrown, and the listener in finally is still called even when the write
     * failed.
     */
    private void saveToTable(Service newService, Tuple currentServiceTuple, boolean async) {
        try {
            // Update service table
            servicesTable.open();
            if (currentServiceTuple != null) {
                // Creating the row with the existing key makes the update replace that same row.
                Tuple toUpdate = servicesTable.createNewRow(currentServiceTuple.getKey());
                ExternalServiceUtils.populateTupleFromService(toUpdate, newService);
                servicesTable.update(toUpdate);

            } else {
                Tuple toInsert = servicesTable.createNewRow();
                ExternalServiceUtils.populateTupleFromService(toInsert, newService);
                servicesTable.insert(toInsert);
            }

        } catch (Exception e) {
            Log.error(TAG_LOG, "Failed to update service data", e);
        } finally {
            try {
                servicesTable.close();

                if (saveServiceListener != null) {
                    // The old service is rebuilt from the tuple read before the write, so the
                    // listener sees the previous values.
                    Service oldService = currentServiceTuple != null ? ExternalServiceUtils.createServiceFromTuple(currentServiceTuple) : null;
                    Runnable r = () -> saveServiceListener.serviceSaved(newService,
                        oldService
                    );

                    // When async is false, the listener runs on the caller's thread before this
                    // method returns.
                    if (async) {
                        new Thread(r).start();
                    } else {
                        r.run();
                    }
                }
            } catch (java.lang.Exception e) {}
        }
    }

    /**
     * Returns the shared table without opening it.
     */
    public Table getTable() {
        return servicesTable;
    }

    public void setSaveServiceListener(SaveExternalServiceListener saveServiceListener) {
        this.saveServiceListener = saveServiceListener;
    }

    public SaveExternalServiceListener getSaveServiceListener() {
        return saveServiceListener;
    }

    /**
     * Method used to support column migrations
     */
    public boolean addAvailableColumn() {
        boolean result = true;
        // The cast sits outside the try, so a table that is not an SQLTable throws
        // ClassCastException to the caller.
        SQLTable table = (SQLTable) getTable();
        try {
            table.open();
            table.beginTransaction();
            // Existing rows receive "1" as the value of the new column.
            table.addColumn(SERVICE_AVAILABLE, "long", "1");
            // If addColumn throws, this is skipped before endTransaction runs in finally, and the
            // method returns false.
            table.setTransactionSuccessful();
        } catch(Exception e) {
            result = false;
            Log.error(TAG_LOG, () -> "Error adding 'available' column to external services table.", e);
        } finally {
            try {
                table.endTransaction();
            } catch (IOException e) {
            }
            table.close();
        }

        return result;
    }

    /**
     * An implementation receives onRefreshStarted first, then one onRefreshCompleted carrying the
     * outcome; with an async refresh, both calls arrive on the refresh thread.
     */
    public interface RefreshListener {
        public void onRefreshStarted();
        public void onRefreshCompleted(boolean  success);
    }

}
