package com.gallavio.auth;

/**
 * Credentials obtained from the Firebase sign-in: the ID token and the name of the authorization
 * field the server expects it in.
 */
public class FirebaseCredentials {

    private final String idToken;

    private final String authorizationField;

    private FirebaseCredentials(String idToken, String authorizationField) {
        this.idToken = idToken;
        this.authorizationField = authorizationField;
    }

    public static FirebaseCredentials from(String idToken, String authorizationField) {
        return new FirebaseCredentials(idToken, authorizationField);
    }

    public String getIdToken() {
        return idToken;
    }

    public String getAuthorizationField() {
        return authorizationField;
    }
}
