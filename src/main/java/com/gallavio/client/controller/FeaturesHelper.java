package com.gallavio.client.controller;

/**
 * Tells whether a feature can be used with the current server and brand.
 */
public interface FeaturesHelper {

    boolean isSupported(ServerCaps.Feature feature);
}
