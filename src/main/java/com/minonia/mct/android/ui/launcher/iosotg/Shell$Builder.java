package com.minonia.mct.android.ui.launcher.iosotg;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Sets up an interactive shell: which shell, whether stderr is merged into the command output,
 * who hears stderr lines and the watchdog timeout (0 = none).
 */
public class Shell$Builder {

    String shell = "sh";
    boolean wantStderr;
    StreamGobbler$OnLineListener stderrListener;
    int watchdogTimeout;

    public Shell$Builder setShell(String shell) {
        this.shell = shell;
        return this;
    }

    public Shell$Builder setWantStderr(boolean wantStderr) {
        this.wantStderr = wantStderr;
        return this;
    }

    public Shell$Builder setOnStderrLineListener(StreamGobbler$OnLineListener stderrListener) {
        this.stderrListener = stderrListener;
        return this;
    }

    public Shell$Builder setWatchdogTimeout(int watchdogTimeout) {
        this.watchdogTimeout = watchdogTimeout;
        return this;
    }

    /**
     * Opens the shell; the listener hears 0 once it runs, or a negative code when it cannot start.
     */
    public Shell$Interactive open(Shell$OnCommandResultListener onOpen) {
        return new Shell$Interactive(this, onOpen);
    }

    /**
     * Runs the commands in a new shell process and returns its stdout lines, or null when the
     * shell cannot be started.
     */
    static List<String> run(String shell, String[] commands) {
        try {
            Process process = new ProcessBuilder(shell.split(" ")).start();
            OutputStream stdin = process.getOutputStream();
            for (String command : commands) {
                stdin.write((command + "\n").getBytes("UTF-8"));
            }
            stdin.write("exit\n".getBytes("UTF-8"));
            stdin.flush();
            stdin.close();
            List<String> lines = new ArrayList<String>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            process.waitFor();
            return lines;
        } catch (Exception e) {
            return null;
        }
    }
}
