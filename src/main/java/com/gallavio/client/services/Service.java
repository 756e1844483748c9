/*
 * Holds one external service, built either by Gson from a server answer or by ExternalServiceUtils
 * from a table row, which writes the package-private fields directly. Other code reads it through
 * the getters, and only lastUsedAlbum has a setter. The field initializers give the defaults that
 * a missing JSON key keeps, since Gson runs the no-argument constructor: available is true, the
 * lists are empty, the other booleans are false and lastImportDate is 0.
 */
package com.gallavio.client.services;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An external service (Facebook, Dropbox, Gmail, Instagram...) the user can connect to the
 * account, to import items from it or export items to it. The server describes each one with the
 * JSON names below, which are also the columns ExternalServices keeps it in. A list the server
 * sends as null reads as empty.
 */
public class Service {

    @SerializedName("name")
    String serviceName;

    @SerializedName("display_name")
    String displayName;

    @SerializedName("account_name")
    String accountName;

    @SerializedName("authUrl")
    String authUrl;

    @SerializedName("authType")
    String authType;

    @SerializedName("api_key")
    String apiKey;

    @SerializedName("authorized")
    boolean authorized;

    /**
     * Defaults to true, unlike every other boolean here, so an answer without this key counts as
     * available.
     */
    @SerializedName("available")
    boolean available = true;

    @SerializedName("has_albums")
    boolean hasAlbums;

    @SerializedName("has_privacy")
    boolean hasPrivacy;

    @SerializedName("supports_recipients")
    boolean supportsRecipients;

    @SerializedName("supports_export_multiple")
    boolean supportsExportMultiple;

    @SerializedName("connection_error")
    boolean connectionError;

    /**
     * Null when no album was last used; ExternalServiceUtils keeps it in three columns and
     * rebuilds it only when the album id column is not null.
     */
    @SerializedName("last_used_album")
    Album lastUsedAlbum;

    @SerializedName("last_used_item_privacy_type")
    String lastUsedItemPrivacyType;

    /**
     * An explicit null in the JSON replaces this empty list with null, which is why every list
     * getter checks for null.
     */
    @SerializedName("item_attributes")
    List<String> itemAttributes = new ArrayList<>();

    @SerializedName("item_privacy_types")
    List<String> itemPrivacyTypes = new ArrayList<>();

    /**
     * Read from and written to the JSON key item_sources, although the field is called sources.
     */
    @SerializedName("item_sources")
    List<String> sources = new ArrayList<>();

    /**
     * The sources the user imports from this service; empty when nothing is imported.
     */
    @SerializedName("import_sources")
    List<String> importedSources = new ArrayList<>();

    /**
     * One of ExternalServices.SERVICE_IMPORT_STATUS_*, or null when no import work is going on.
     */
    @SerializedName("import_status")
    String importStatus;

    @SerializedName("album_privacy")
    List<String> albumPrivacy = new ArrayList<>();

    @SerializedName("album_attributes")
    List<String> albumAttributes = new ArrayList<>();

    /**
     * 0 when the JSON has no last_import_date.
     */
    @SerializedName("last_import_date")
    long lastImportDate;

    public String getServiceName() {
        return serviceName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public String getAuthType() {
        return authType;
    }

    public String getApiKey() {
        return apiKey;
    }

    public boolean getIsAuthorized() {
        return authorized;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean getHasAlbums() {
        return hasAlbums;
    }

    public boolean getHasPrivacy() {
        return hasPrivacy;
    }

    public boolean getSupportsRecipients() {
        return supportsRecipients;
    }

    public boolean getSupportsExportMultiple() {
        return supportsExportMultiple;
    }

    public boolean getConnectionError() {
        return connectionError;
    }

    public Album getLastUsedAlbum() {
        return lastUsedAlbum;
    }

    public void setLastUsedAlbum(Album lastUsedAlbum) {
        this.lastUsedAlbum = lastUsedAlbum;
    }

    public String getLastUsedItemPrivacyType() {
        return lastUsedItemPrivacyType;
    }

    public List<String> getItemAttributes() {
        // When the field is null, the shared Collections.emptyList is returned, which cannot be
        // changed. Otherwise the field's own list is returned, and changing it changes the
        // service.
        return itemAttributes != null ? itemAttributes : Collections.<String>emptyList();
    }

    public List<String> getItemPrivacyTypes() {
        return itemPrivacyTypes != null ? itemPrivacyTypes : Collections.<String>emptyList();
    }

    public List<String> getSources() {
        return sources != null ? sources : Collections.<String>emptyList();
    }

    public List<String> getImportedSources() {
        return importedSources != null ? importedSources : Collections.<String>emptyList();
    }

    public String getImportStatus() {
        return importStatus;
    }

    public List<String> getAlbumPrivacy() {
        return albumPrivacy != null ? albumPrivacy : Collections.<String>emptyList();
    }

    public List<String> getAlbumAttributes() {
        return albumAttributes != null ? albumAttributes : Collections.<String>emptyList();
    }

    public long getLastImportDate() {
        return lastImportDate;
    }
}
