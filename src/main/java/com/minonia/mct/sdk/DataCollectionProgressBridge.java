package com.minonia.mct.sdk;

import com.minonia.mct.sdk.interfaces.ContentProgress;

/**
 * Progress of the remote data collection file download.
 */
class DataCollectionProgressBridge extends ProgressBridge {
    DataCollectionProgressBridge(Mct mct, ContentProgress progress) {
        super(mct, progress);
    }
}
