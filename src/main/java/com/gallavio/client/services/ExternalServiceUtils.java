/*
 * Maps a Service to and from one row of the ExternalServices table, column by column, finding each
 * column's index from the names ExternalServices defines. createServiceFromTuple and
 * populateTupleFromService cover the same set of columns, so a service written by one can be read
 * back by the other. The private helpers string, bool and list do the typed reads, and the three
 * set overloads do the matching writes. Gson is used only for the list columns.
 */
package com.gallavio.client.services;

import com.gallavio.storage.Tuple;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Converts services to and from the rows of the ExternalServices table. List values are kept as
 * JSON arrays of strings, booleans as 0 and 1.
 */
public class ExternalServiceUtils {

    private static final Gson GSON = new Gson();

    /**
     * Built through an anonymous TypeToken subclass because List<String>.class cannot be written;
     * passing it to fromJson and toJson makes Gson treat every list column as an array of strings.
     */
    private static final Type STRING_LIST = new TypeToken<List<String>>() {}.getType();

    public static Service createServiceFromTuple(Tuple tuple) {
        Service service = new Service();
        service.serviceName = string(tuple, ExternalServices.SERVICE_NAME);
        service.displayName = string(tuple, ExternalServices.SERVICE_DISPLAY_NAME);
        service.accountName = string(tuple, ExternalServices.SERVICE_ACCOUNT_NAME);
        service.authUrl = string(tuple, ExternalServices.SERVICE_AUTH_URL);
        service.authType = string(tuple, ExternalServices.SERVICE_AUTH_TYPE);
        service.apiKey = string(tuple, ExternalServices.SERVICE_API_KEY);
        service.authorized = bool(tuple, ExternalServices.SERVICE_AUTHORIZED);
        service.available = bool(tuple, ExternalServices.SERVICE_AVAILABLE);
        service.hasAlbums = bool(tuple, ExternalServices.SERVICE_HAS_ALBUMS);
        service.hasPrivacy = bool(tuple, ExternalServices.SERVICE_HAS_PRIVACY);
        service.supportsRecipients = bool(tuple, ExternalServices.SERVICE_SUPPORTS_RECIPIENTS);
        service.supportsExportMultiple = bool(tuple, ExternalServices.SERVICE_SUPPORTS_EXPORT_MULTIPLE);
        service.connectionError = bool(tuple, ExternalServices.SERVICE_CONNECTION_ERROR);
        String albumId = string(tuple, ExternalServices.SERVICE_LAST_USED_ALBUM_ID);
        // The album exists in the row only through its id: with a null id, the name and privacy
        // columns are not read and lastUsedAlbum stays null. That is also what
        // populateTupleFromService writes for a service without an album.
        if (albumId != null) {
            service.lastUsedAlbum = new Album(albumId,
                    string(tuple, ExternalServices.SERVICE_LAST_USED_ALBUM_NAME),
                    string(tuple, ExternalServices.SERVICE_LAST_USED_ALBUM_PRIVACY));
        }
        service.lastUsedItemPrivacyType = string(tuple, ExternalServices.SERVICE_LAST_USED_ITEM_PRIVACY_TYPE);
        service.itemAttributes = list(tuple, ExternalServices.SERVICE_ITEM_ATTRIBUTES);
        service.itemPrivacyTypes = list(tuple, ExternalServices.SERVICE_ITEM_PRIVACY_TYPES);
        service.sources = list(tuple, ExternalServices.SERVICE_SOURCES);
        service.importedSources = list(tuple, ExternalServices.SERVICE_IMPORTED_SOURCES);
        service.importStatus = string(tuple, ExternalServices.SERVICE_IMPORT_STATUS);
        service.albumPrivacy = list(tuple, ExternalServices.SERVICE_ALBUM_PRIVACY);
        service.albumAttributes = list(tuple, ExternalServices.SERVICE_ALBUM_ATTRIBUTES);
        // Read as a raw long with no conversion, matching the long that populateTupleFromService
        // stores.
        service.lastImportDate = tuple.getLongField(tuple.getColIndexOrThrow(ExternalServices.SERVICE_LAST_IMPORT_DATE));
        return service;
    }

    /**
     * Sets every column but the key.
     */
    public static void populateTupleFromService(Tuple tuple, Service service) {
        set(tuple, ExternalServices.SERVICE_NAME, service.getServiceName());
        set(tuple, ExternalServices.SERVICE_DISPLAY_NAME, service.getDisplayName());
        set(tuple, ExternalServices.SERVICE_ACCOUNT_NAME, service.getAccountName());
        set(tuple, ExternalServices.SERVICE_AUTH_URL, service.getAuthUrl());
        set(tuple, ExternalServices.SERVICE_AUTH_TYPE, service.getAuthType());
        set(tuple, ExternalServices.SERVICE_API_KEY, service.getApiKey());
        set(tuple, ExternalServices.SERVICE_AUTHORIZED, service.getIsAuthorized());
        set(tuple, ExternalServices.SERVICE_AVAILABLE, service.isAvailable());
        set(tuple, ExternalServices.SERVICE_HAS_ALBUMS, service.getHasAlbums());
        set(tuple, ExternalServices.SERVICE_HAS_PRIVACY, service.getHasPrivacy());
        set(tuple, ExternalServices.SERVICE_SUPPORTS_RECIPIENTS, service.getSupportsRecipients());
        set(tuple, ExternalServices.SERVICE_SUPPORTS_EXPORT_MULTIPLE, service.getSupportsExportMultiple());
        set(tuple, ExternalServices.SERVICE_CONNECTION_ERROR, service.getConnectionError());
        // A null album clears all three album columns, so a later read yields no album rather than
        // one stored earlier.
        Album album = service.getLastUsedAlbum();
        set(tuple, ExternalServices.SERVICE_LAST_USED_ALBUM_ID, album != null ? album.getId() : null);
        set(tuple, ExternalServices.SERVICE_LAST_USED_ALBUM_NAME, album != null ? album.getName() : null);
        set(tuple, ExternalServices.SERVICE_LAST_USED_ALBUM_PRIVACY, album != null ? album.getPrivacy() : null);
        set(tuple, ExternalServices.SERVICE_LAST_USED_ITEM_PRIVACY_TYPE, service.getLastUsedItemPrivacyType());
        set(tuple, ExternalServices.SERVICE_ITEM_ATTRIBUTES, service.getItemAttributes());
        set(tuple, ExternalServices.SERVICE_ITEM_PRIVACY_TYPES, service.getItemPrivacyTypes());
        set(tuple, ExternalServices.SERVICE_SOURCES, service.getSources());
        set(tuple, ExternalServices.SERVICE_IMPORTED_SOURCES, service.getImportedSources());
        set(tuple, ExternalServices.SERVICE_IMPORT_STATUS, service.getImportStatus());
        set(tuple, ExternalServices.SERVICE_ALBUM_PRIVACY, service.getAlbumPrivacy());
        set(tuple, ExternalServices.SERVICE_ALBUM_ATTRIBUTES, service.getAlbumAttributes());
        tuple.setField(tuple.getColIndexOrThrow(ExternalServices.SERVICE_LAST_IMPORT_DATE), service.getLastImportDate());
    }

    private static String string(Tuple tuple, String column) {
        return tuple.getStringField(tuple.getColIndexOrThrow(column));
    }

    private static boolean bool(Tuple tuple, String column) {
        // Any value other than 0 reads as true, so 1 and 2 both give true; the writer below only
        // ever stores 1 or 0.
        return tuple.getLongField(tuple.getColIndexOrThrow(column)) != 0;
    }

    private static List<String> list(Tuple tuple, String column) {
        String json = string(tuple, column);
        // A column holding ["a","b"] gives a list of a and b. A column that reads as null, or
        // holds the JSON text null, which Gson parses to null, falls through to a new empty
        // ArrayList, so a service read here never holds a null list.
        List<String> values = json != null ? GSON.<List<String>>fromJson(json, STRING_LIST) : null;
        return values != null ? values : new ArrayList<>();
    }

    private static void set(Tuple tuple, String column, String value) {
        tuple.setField(tuple.getColIndexOrThrow(column), value);
    }

    private static void set(Tuple tuple, String column, boolean value) {
        // True is stored as 1L and false as 0L, which bool reads back unchanged.
        tuple.setField(tuple.getColIndexOrThrow(column), value ? 1L : 0L);
    }

    private static void set(Tuple tuple, String column, List<String> values) {
        // The list getters of Service never return null, so this always writes a JSON array, such
        // as [] for an empty list, and never the text null.
        tuple.setField(tuple.getColIndexOrThrow(column), GSON.toJson(values, STRING_LIST));
    }
}
