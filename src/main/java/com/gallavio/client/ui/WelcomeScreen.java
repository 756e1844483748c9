package com.gallavio.client.ui;

/**
 * The screen shown before sign up or log in.
 */
public interface WelcomeScreen extends Screen {
}
