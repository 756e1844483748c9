/*
 * Hands out connection settings for each of three kinds of connection.
 */
package com.gallavio.http;

public interface HttpConnectionFactory {

    HttpConnectionAdapter createHttpConnectionForSapi();

    HttpConnectionAdapter createHttpConnectionForSyncML();

    HttpConnectionAdapter createNormalHttpConnection();
}
