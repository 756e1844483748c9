package com.gallavio.client.configuration;

import com.gallavio.auth.FirebaseCredentials;

/**
 * The credentials the server calls authenticate with: username and password (auth type 0),
 * OAuth2 tokens (auth type 1) or the Firebase ID token (auth type 2). They are kept in the
 * Configuration and persisted by its save().
 */
public class CredentialsProvider {

    private final Configuration configuration;

    CredentialsProvider(Configuration configuration) {
        this.configuration = configuration;
    }

    public String getUsername() {
        return configuration.getUsername();
    }

    public String getPassword() {
        return configuration.getPassword();
    }

    /**
     * Sets username and password for the next login.
     */
    public void updateBasicCredentials(String username, String password) {
        configuration.setUsername(username);
        configuration.setPassword(password);
    }

    public String getOAuth2AccessToken() {
        return configuration.getOAuth2AccessToken();
    }

    public void updateOAuth2Credentials(String accessToken, String refreshToken) {
        configuration.setOAuth2AccessToken(accessToken);
        configuration.setOAuth2RefreshToken(refreshToken);
    }

    /**
     * @return the Firebase credentials, or null when none were given
     */
    public FirebaseCredentials getFirebaseCredentials() {
        String idToken = configuration.getFirebaseIdToken();
        if (idToken == null) {
            return null;
        }
        return FirebaseCredentials.from(idToken, configuration.getFirebaseAuthorizationField());
    }

    public void updateFirebaseCredentials(FirebaseCredentials credentials) {
        configuration.setFirebaseCredentials(credentials.getIdToken(), credentials.getAuthorizationField());
    }

    /**
     * @return true when the user authenticates with OAuth2 tokens (auth type 1)
     */
    public boolean isOAuth2Credentials() {
        return configuration.getAuthType() == Configuration.AUTH_TYPE_OAUTH2;
    }

    /**
     * Forgets the password, the OAuth2 tokens and the Firebase token, keeping the username, and
     * saves the configuration.
     */
    public void resetCredentials() {
        configuration.setPassword(null);
        configuration.setOAuth2AccessToken(null);
        configuration.setOAuth2RefreshToken(null);
        configuration.setFirebaseCredentials(null, null);
        configuration.save();
    }
}
