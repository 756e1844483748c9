package com.gallavio.client.controller;

/**
 * Plays the montages shown by the highlights view.
 */
public interface IMontagePlayer {
}
