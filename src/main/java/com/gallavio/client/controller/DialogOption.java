package com.gallavio.client.controller;

/**
 * One option of a single choice dialog.
 */
public interface DialogOption {
}
