package com.minonia.mct.android.ui.launcher.iosotg;

/**
 * Told each line a shell writes on one of its output streams.
 */
public interface StreamGobbler$OnLineListener {
    void onLine(String line);
}
