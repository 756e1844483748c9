package com.gallavio.client.services;

import com.google.gson.annotations.SerializedName;

/**
 * An album on an external service, e.g. where items exported to it end up.
 */
public class Album {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("privacy")
    private String privacy;

    public Album(String id, String name, String privacy) {
        this.id = id;
        this.name = name;
        this.privacy = privacy;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrivacy() {
        return privacy;
    }
}
