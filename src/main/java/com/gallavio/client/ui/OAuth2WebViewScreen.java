package com.gallavio.client.ui;

/**
 * The web view where the user logs in through the OAuth2 provider.
 */
public interface OAuth2WebViewScreen extends Screen {

    /**
     * Shows the error and lets the user restart the web login.
     */
    void tryAgainDialog(String message);
}
