package com.gallavio.client.account;

import com.google.gson.annotations.SerializedName;

/**
 * The current subscription of the user, as the server sends it.
 */
public class SubscriptionInfo {

    @SerializedName("plan")
    private String plan;

    /**
     * @return the name of the subscribed plan
     */
    public String getPlan() {
        return plan;
    }
}
