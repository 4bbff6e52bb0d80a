package com.minonia.containers.builders;

/**
 * Builds an item's thumbnail and preview URLs, with the thumbnail's size.
 */
public interface ThumbnailLinkBuilder {

    String build();

    String getUrl();

    String buildUrl();

    String getPreviewUrl();

    int getWidth();

    int getHeight();
}
