package com.minonia.mct.android.ui.launcher.iosotg;

/**
 * Told each output line of a shell command as it comes, then the command's exit code.
 */
public interface Shell$OnCommandLineListener extends StreamGobbler$OnLineListener {
    void onCommandResult(int exitCode);
}
