package com.gallavio.sync.client;

/**
 * Storage limit data a customization hands out (Customization.getStorageLimit()). The code of this
 * program reads none of it yet, so the type carries no members.
 */
public interface StorageLimit {
}
