package com.gallavio.client.auth.firebase;

import android.app.Activity;
import android.content.Intent;

import io.reactivex.Single;

/**
 * What the app needs from the Firebase sign-in service.
 */
public interface FirebaseSDKWrapperI {

    boolean isUserLoggedIn();

    /**
     * @return the intent to start for result to let the user sign in
     */
    Intent createAuthIntent(Activity activity);

    /**
     * @return the result code the sign-in activity returns when the user signed in
     */
    int getSuccessResultCode();

    /**
     * @param forceRefresh true to get a fresh token instead of a cached one
     * @return the ID token of the signed-in user; fails when nobody is signed in
     */
    Single<TokenInfo> getTokenForCurrentUser(boolean forceRefresh);

    void signOut();

    /**
     * The ID token and the name of the authorization field the server reads it from.
     */
    class TokenInfo {

        public final String idToken;

        public final String authorizationField;

        public TokenInfo(String idToken, String authorizationField) {
            this.idToken = idToken;
            this.authorizationField = authorizationField;
        }
    }
}
