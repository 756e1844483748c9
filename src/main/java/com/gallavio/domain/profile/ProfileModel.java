package com.gallavio.domain.profile;

import com.google.gson.annotations.SerializedName;

/**
 * The profile of the logged user, as the server sends it (GET profile) and the configuration keeps
 * it.
 */
public class ProfileModel {

    @SerializedName("userid")
    private String userid;

    /**
     * @return the server id of the user, or null when no profile is known
     */
    public String getUserid() {
        return userid;
    }
}
