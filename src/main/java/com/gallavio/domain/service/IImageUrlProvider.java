package com.gallavio.domain.service;

/**
 * Gives the addresses of the images of items. The folders screens take one, though they show no
 * item images yet, so it offers no calls so far.
 */
public interface IImageUrlProvider {
}
