package com.minonia.mct.sdk.engines;

/**
 * Told the extraction's overall progress in percent.
 */
public interface ExtractionEngine$PercentageCallback {
    void onPercentage(int percentage);
}
