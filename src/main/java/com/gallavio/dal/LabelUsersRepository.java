package com.gallavio.dal;

import com.gallavio.client.controller.Controller;
import com.gallavio.sapi.SAPIException;
import com.gallavio.sapi.network.SapiRestClient;
import com.gallavio.sapisync.SapiException;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.util.List;

import kotlin.Pair;

/**
 * The members of the labels shared with the user, as the server knows them
 * (GET labels/users?labelid=L answers {"users":[{"userid","firstname","lastname"}]}).
 */
public class LabelUsersRepository {

    private static LabelUsersRepository instance;

    public static synchronized LabelUsersRepository getInstance() {
        if (instance == null) {
            instance = new LabelUsersRepository();
        }
        return instance;
    }

    /**
     * @return the member, whose toString() is the member's first and last name
     * @throws IOException when the server cannot tell, or the user is not a member of the label
     */
    public Object getUserByUserIdAndLabelId(String userId, String labelId) throws IOException {
        LabelUsers labelUsers;
        try {
            labelUsers = new SapiRestClient(Controller.getInstance().getConfiguration())
                    .get("labels/users", LabelUsers.class, new Pair<>("labelid", labelId));
        } catch (SAPIException | SapiException e) {
            throw new IOException("Cannot read the members of label " + labelId, e);
        }
        if (labelUsers.users != null) {
            for (LabelUser user : labelUsers.users) {
                if (userId.equals(user.userid)) {
                    return user;
                }
            }
        }
        throw new IOException("User " + userId + " is not a member of label " + labelId);
    }

    private static class LabelUsers {

        @SerializedName("users")
        List<LabelUser> users;
    }

    private static class LabelUser {

        @SerializedName("userid")
        String userid;

        @SerializedName("firstname")
        String firstname;

        @SerializedName("lastname")
        String lastname;

        @Override
        public String toString() {
            String first = firstname != null ? firstname : "";
            String last = lastname != null ? lastname : "";
            return (first + " " + last).trim();
        }
    }
}
