package com.gallavio.client.controller;

/**
 * Gives the items an "open item" screen swipes through.
 */
public interface QueryResultProvider {
}
