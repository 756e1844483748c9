package com.gallavio.client.controller;

/**
 * Reacts to a login refused because the user is disabled (HTTP 403).
 */
public interface IUserDisabledHandler {

    void handleUserDisabled();
}
