package com.minonia.mct.sdk;

import com.minonia.mct.sdk.engines.ExtractionEngine$PercentageCallback;

/**
 * Keeps Mct's extraction percentage up to date.
 */
class ExtractionPercentListener implements ExtractionEngine$PercentageCallback {
    private final Mct mct;

    ExtractionPercentListener(Mct mct) {
        this.mct = mct;
    }

    @Override
    public void onPercentage(int percentage) {
        mct.setProgress(percentage);
    }
}
