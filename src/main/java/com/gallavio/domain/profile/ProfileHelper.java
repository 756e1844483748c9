package com.gallavio.domain.profile;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.sapisync.SapiException;
import com.gallavio.sapisync.sapi.SapiHandler;
import com.gallavio.util.Log;
import com.google.gson.Gson;

/**
 * Reads the profile of the logged user from the server and keeps it in the configuration.
 */
public class ProfileHelper {

    private static final String TAG_LOG = "ProfileHelper";

    private final Configuration configuration;

    public ProfileHelper(Controller controller) {
        this.configuration = controller.getConfiguration();
    }

    /**
     * Fetches the profile (GET profile) and stores it in the configuration.
     *
     * @throws SapiException when the server cannot be reached or refuses the request
     */
    public ProfileModel getUserProfile() throws SapiException {
        ProfileModel profile = new Gson().fromJson(
                new SapiHandler(configuration).query("GET", "profile", null, null), ProfileModel.class);
        Log.debug(TAG_LOG, () -> "Profile received for user " + profile.getUserid());
        configuration.setProfileModel(profile);
        configuration.save();
        return profile;
    }

    /**
     * Marks the next media sync as the very first one of this login, so it goes through every
     * item; logging out clears the mark.
     */
    public void updateVeryFirstSyncConfiguration() {
        configuration.setMediaVeryFirstSync(true);
        configuration.save();
    }
}
