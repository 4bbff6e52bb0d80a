package com.minonia.thumbnails;

import com.minonia.containers.DescriptionItem;

import java.io.InputStream;

/**
 * Fetches cloud thumbnails for the download manager.
 */
public interface ThumbnailCacheManager$Downloader {

    InputStream download() throws ThumbnailModelException;

    DescriptionItem getDescriptionItem();

    DescriptionItem getSharedPlaylistItem();
}
