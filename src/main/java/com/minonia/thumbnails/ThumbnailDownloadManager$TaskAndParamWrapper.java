package com.minonia.thumbnails;

import java.util.concurrent.Future;

/**
 * A submitted download and its params.
 */
class ThumbnailDownloadManager$TaskAndParamWrapper {

    final ThumbnailDownloadManager manager;
    Future<ThumbnailDownloadManager$ThumbnailDownloadParams> future;
    ThumbnailDownloadManager$ThumbnailDownloadParams params;
    boolean cancelRequested;

    ThumbnailDownloadManager$TaskAndParamWrapper(ThumbnailDownloadManager manager, byte marker) {
        this.manager = manager;
    }
}
