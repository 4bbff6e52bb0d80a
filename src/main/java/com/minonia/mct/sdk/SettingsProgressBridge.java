package com.minonia.mct.sdk;

import com.minonia.mct.sdk.interfaces.ContentProgress;

/**
 * Progress of the remote settings file download.
 */
class SettingsProgressBridge extends ProgressBridge {
    SettingsProgressBridge(Mct mct, ContentProgress progress) {
        super(mct, progress);
    }
}
