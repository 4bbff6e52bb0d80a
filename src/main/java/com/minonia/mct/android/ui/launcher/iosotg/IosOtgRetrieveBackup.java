/*
 * Drives a full backup of a USB-attached device from one blocking call. retrieveBackup starts the
 * muxd daemon, fetches the device id, runs the backup and stops the daemon, each step as an
 * AsyncTask. The tasks and their shell listeners report back only by writing the package-private
 * flags on this singleton. retrieveBackup waits on each step by polling its flag every 500 ms,
 * blocking the calling thread throughout. interactiveShell is shared static state holding the
 * long-lived shell opened by the start or backup task.
 */
package com.minonia.mct.android.ui.launcher.iosotg;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class IosOtgRetrieveBackup {
    /**
     * Created on the first getInstance call; the context passed then is kept for every later task,
     * and contexts passed later are ignored.
     */
    private static IosOtgRetrieveBackup instance = null;
    private static Context appContext = null;
    /**
     * Set when the start or backup task opens its shell; callbacks read it to queue commands and
     * set it to null when the session ends or fails to open.
     */
    static Shell$Interactive interactiveShell;

    /**
     * Hears the backup service's status, progress, result and the phone's device id. The on*
     * names are the ones the retrieval calls.
     */
    public interface OnBackupResultListener {
        void sendStatus(int errorCode, String message);

        void sendExit(int errorCode, String message);

        void sendDeviceId(String deviceId);

        void sendProgress(int percentage);

        /**
         * Each default on* method forwards to the matching send* method, so an implementer only
         * has to supply the four send* methods.
         */
        default void onStatus(int errorCode, String message) {
            sendStatus(errorCode, message);
        }

        default void onResult(int errorCode, String message) {
            sendExit(errorCode, message);
        }

        default void onDeviceId(String deviceId) {
            sendDeviceId(deviceId);
        }

        default void onProgress(int percentage) {
            sendProgress(percentage);
        }
    }

    /**
     * Written by the tasks and listeners and polled by retrieveBackup; its wait loops end only
     * when the other side clears muxdStarting, fetchingDeviceId, backupInProgress or muxdStopping.
     */
    boolean muxdFailed = false;
    boolean muxdRunning = false;
    boolean muxdHadError = false;
    String  deviceId = null;
    boolean backupSucceeded = false;
    boolean muxdStarting = false;
    boolean fetchingDeviceId = false;
    boolean backupInProgress = false;
    boolean muxdStopping = false;
    boolean backupCancelled = false;
    /**
     * Last percentage parsed from the backup output, sent to the listener from the backup wait
     * loop.
     */
    int     progress = 0;

    private IosOtgRetrieveBackup() {
    }

    public static IosOtgRetrieveBackup getInstance(Context context) {
        if( instance == null ) {
            instance = new IosOtgRetrieveBackup();
            appContext = context;
        }
        return instance;
    }

    /**
     * Blocks until the run finishes, then reports onResult with 1 and SUCCESS when backupSucceeded
     * was set, otherwise with -1 and FAILED. backupDir goes to the backup task, which removes and
     * recreates it.
     */
    public final void retrieveBackup(final String backupDir, IosOtgRetrieveBackup.OnBackupResultListener listener) {
        backupSucceeded = false;

        // Start the usbmuxd daemon and get the Device ID; retry while the daemon runs but no ID is found
        while (true) {
            // Reset on each pass so that a value from an earlier attempt cannot end the loop.
            deviceId = null;
            muxdStarting = true;
            // From Honeycomb on, executeOnExecutor with the thread pool lets this task run
            // alongside other AsyncTasks; older releases only offer execute.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                (new IosOtgRetrieveBackup$StartLibMuxd(this)).setContext(appContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                (new IosOtgRetrieveBackup$StartLibMuxd(this)).setContext(appContext).execute();
            }
            while( muxdStarting == true ) {
                try { Thread.sleep(500); } catch (InterruptedException e) { e.printStackTrace(); }
            }
            // If the daemon was not reported running, the loop ends with deviceId null and the
            // backup is skipped.
            if( muxdRunning == true ) {
                listener.onStatus(0, "Backup Service Started");

                // Give the daemon time to start up before querying the Device ID
                try { Thread.sleep(2000); } catch (InterruptedException e) { e.printStackTrace(); }

                fetchingDeviceId = true;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    (new IosOtgRetrieveBackup$GetDeviceId(this)).setContext(appContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    (new IosOtgRetrieveBackup$GetDeviceId(this)).setContext(appContext).execute();
                }
                while( fetchingDeviceId == true ) {
                    try { Thread.sleep(500); } catch (InterruptedException e) { e.printStackTrace(); }
                }
                // Without an id, the daemon is stopped and waited for before the next pass starts
                // it again.
                if( deviceId == null ) {
                    listener.onStatus(0, "Device ID Failed");
                    muxdStopping = true;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        (new IosOtgRetrieveBackup$StopLibMuxd(this)).setContext(appContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        (new IosOtgRetrieveBackup$StopLibMuxd(this)).setContext(appContext).execute();
                    }
                    while( muxdStopping == true ) {
                        try { Thread.sleep(500); } catch (InterruptedException e) { e.printStackTrace(); }
                    }
                    listener.onStatus(0, "Backup Service Stopped");
                } else {
                    // Got the Device ID, break out of the loop and call GetBackupFromDevice
                    listener.onStatus(0, "Retrieved Device ID");
                    listener.onDeviceId(deviceId);
                    break;
                }
            } else {
                break;
            }
        }

        // Here, if Device ID is not null, call libidevicebackup2 and retrieve backup data
        if( deviceId != null ) {
            listener.onStatus(0, "Retrieving Backup");
            // Set before the task starts, so the loop below cannot see a stale false before the
            // task's onPreExecute runs.
            backupInProgress = true;

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                (new IosOtgRetrieveBackup$GetBackupFromDevice(this)).setContext(appContext).setBackupDir(backupDir).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                (new IosOtgRetrieveBackup$GetBackupFromDevice(this)).setContext(appContext).setBackupDir(backupDir).execute();
            }
            // With 500 ms sleeps, progress is sent about every 2.5 s; a backup that ends within
            // its first four ticks sends no progress at all.
            int counter = 0;
            while( backupInProgress == true ) {
                try {
                    Thread.sleep(500);
                    counter++;
                    // Report progress on every fifth half-second tick
                    if( counter > 4 ) {
                        counter = 0;
                        listener.onProgress(progress);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Sent whether or not the backup succeeded; the outcome follows through onResult.
            listener.onStatus(0, "Retrieved Backup");
        }

        // Stop the daemon if it was started
        if( true == muxdRunning ) {
            // muxdRunning still holds the value from the last start attempt, so the stop runs only
            // when that attempt reported the daemon running.
            muxdStopping = true;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                (new IosOtgRetrieveBackup$StopLibMuxd(this)).setContext(appContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                (new IosOtgRetrieveBackup$StopLibMuxd(this)).setContext(appContext).execute();
            }
            while( muxdStopping == true ) {
                try { Thread.sleep(500); } catch (InterruptedException e) { e.printStackTrace(); }
            }
        }
        // Sent even when no daemon was started.
        listener.onStatus(0, "Backup Service Stopped");
        if( true == backupSucceeded ) {
            listener.onResult(1, "SUCCESS");
        } else {
            listener.onResult(-1, "FAILED");
        }

    }

    /**
     * Called by the shell callbacks for session events, wrapping the message in a one-item list.
     */
    void logMessage(String command) {
        List<String> commands = new ArrayList<String>();
        commands.add(command);
        logCommands(false, commands);
    }

    // Builds a text summary of the given lines; the result is not used
    private static void logCommands(boolean root, List<String> commands) {
        StringBuilder sb = new StringBuilder();
        sb.append("Root? ").append("No").append("\n");
        sb.append("\n");
        for (String command : commands) {
            sb.append(command).append("\n");
        }
    }
}
