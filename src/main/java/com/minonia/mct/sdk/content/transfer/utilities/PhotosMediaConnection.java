package com.minonia.mct.sdk.content.transfer.utilities;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Client of the media scanner connection that adds downloaded photos and videos to the gallery.
 */
class PhotosMediaConnection implements MediaScannerConnection.MediaScannerConnectionClient {

    final TransferHandler handler;

    PhotosMediaConnection(TransferHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onMediaScannerConnected() {
        handler.mLogger.debug("TransferHandler", "media scanner connected");
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        handler.mLogger.debug("TransferHandler", "scanned %s -> %s", path, uri);
    }
}
