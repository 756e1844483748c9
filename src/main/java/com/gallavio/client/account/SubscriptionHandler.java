package com.gallavio.client.account;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.sapisync.SapiException;
import com.gallavio.sapisync.sapi.SapiHandler;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Asks the server for the subscription of the logged user.
 */
public class SubscriptionHandler {

    /** The SAPI error code of a user without subscription. */
    private static final String NO_SUBSCRIPTION = "SUB-1002";

    private final Configuration configuration;

    public SubscriptionHandler(Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * GET subscription/current, answered {"subscription":{"plan"}} or the error SUB-1002.
     *
     * @return the current subscription, or null when the user has none
     * @throws SapiException when the server cannot be reached or refuses the request
     */
    public SubscriptionInfo getCurrentSubscriptionInfo() throws SapiException {
        JsonObject data;
        try {
            data = new SapiHandler(configuration).query("GET", "subscription/current", null, null);
        } catch (SapiException e) {
            if (NO_SUBSCRIPTION.equals(e.getCode())) {
                return null;
            }
            throw e;
        }
        JsonElement subscription = data.get("subscription");
        if (subscription == null || !subscription.isJsonObject()) {
            return null;
        }
        return new Gson().fromJson(subscription, SubscriptionInfo.class);
    }
}
