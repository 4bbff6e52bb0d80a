package com.minonia.mct.android.ui.launcher.iosotg;

import java.util.List;

/**
 * Told the exit code of a shell command (0 = success), with its output lines when they were kept.
 */
public interface Shell$OnCommandResultListener {
    void onCommandResult(int exitCode, List<String> output);
}
