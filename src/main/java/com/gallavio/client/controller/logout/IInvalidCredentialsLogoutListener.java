package com.gallavio.client.controller.logout;

/**
 * Notified after a logout caused by invalid credentials.
 */
public interface IInvalidCredentialsLogoutListener {

    void onInvalidCredentialsLogout();
}
