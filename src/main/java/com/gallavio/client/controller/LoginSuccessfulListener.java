package com.gallavio.client.controller;

/**
 * Notified, on the login thread, once the login and its post-login tasks have succeeded.
 */
public interface LoginSuccessfulListener {

    void onLoginSuccessful();
}
