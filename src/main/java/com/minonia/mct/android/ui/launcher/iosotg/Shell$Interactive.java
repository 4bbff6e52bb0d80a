package com.minonia.mct.android.ui.launcher.iosotg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * A shell process kept open; commands added to it run one after another. Each command's stdout
 * lines go to its line listener, followed by the command's exit code.
 */
public class Shell$Interactive {

    private static final String MARKER = "-SHELL-END-";

    private final Shell$Builder builder;
    private Process process;
    private OutputStream stdin;

    Shell$Interactive(final Shell$Builder builder, final Shell$OnCommandResultListener onOpen) {
        this.builder = builder;
        try {
            ProcessBuilder pb = new ProcessBuilder(builder.shell.split(" "));
            pb.redirectErrorStream(builder.wantStderr);
            process = pb.start();
            stdin = process.getOutputStream();
            if (!builder.wantStderr) {
                gobble(process.getErrorStream(), builder.stderrListener);
            }
        } catch (IOException e) {
            process = null;
        }
        if (onOpen != null) {
            onOpen.onCommandResult(process != null ? 0 : -3, null);
        }
    }

    /**
     * Runs the commands; the listener hears each output line and then the exit code of the last
     * command. The code is only passed back to the caller's listener.
     */
    public synchronized void addCommand(final String[] commands, final int code, final Shell$OnCommandLineListener listener) {
        if (process == null) {
            if (listener != null) {
                listener.onCommandResult(-3);
            }
            return;
        }
        try {
            for (String command : commands) {
                stdin.write((command + "\n").getBytes("UTF-8"));
            }
            stdin.write(("echo " + MARKER + " $?\n").getBytes("UTF-8"));
            stdin.flush();
        } catch (IOException e) {
            if (listener != null) {
                listener.onCommandResult(-3);
            }
            return;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                int markerAt = line.indexOf(MARKER);
                if (markerAt >= 0) {
                    if (listener != null) {
                        if (markerAt > 0) {
                            listener.onLine(line.substring(0, markerAt));
                        }
                        listener.onCommandResult(Integer.parseInt(line.substring(markerAt + MARKER.length()).trim()));
                    }
                    return;
                }
                if (listener != null) {
                    listener.onLine(line);
                }
            }
        } catch (IOException | NumberFormatException e) {
            // the shell went away
        }
        if (listener != null) {
            listener.onCommandResult(-2);
        }
    }

    /** Ends the shell. */
    public synchronized void close() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }

    private static void gobble(final InputStream in, final StreamGobbler$OnLineListener listener) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        if (listener != null) {
                            listener.onLine(line);
                        }
                    }
                } catch (IOException e) {
                    // stream closed
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }
}
