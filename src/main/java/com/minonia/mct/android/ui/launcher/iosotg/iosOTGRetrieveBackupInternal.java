/*
 * Runs a blocking backup of a USB-attached device through three native libraries, behind a lazily
 * created singleton. doIosOtgBackup subscribes to OTG device events and starts the native layer.
 * It then polls shared flags every 500 ms while statusMessageCallback updates them from status
 * text, runs the backup task, reports one result to an OnBackupResultListener and stops the native
 * layer. The helper tasks hand back results only through package-visible fields such as
 * usbmuxdIsStarting, backupShellIsRunning and stopmuxdShellIsRunning, each cleared by the task
 * that owns it. getInstance must run first, because init stores the static context that loadNative
 * and the tasks read.
 */
package com.minonia.mct.android.ui.launcher.iosotg;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.usb.UsbDevice;
import android.mtp.MtpDevice;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.minonia.mct.sdk.otg.MtpClient;
import com.minonia.mct.sdk.otg.OTGManager;
import com.minonia.storage.util.IOUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class iosOTGRetrieveBackupInternal implements MtpClient.Listener {

    /**
     * Exit codes for onResult. The trust-failure and generic-failure codes are both -1, so a
     * listener tells them apart only by the message, TRUST FAILED or FAILED.
     */
    private static final int     RESULT_BACKUP_SUCCESSFUL = 1;
    private static final int    ERROR_BACKUP_ENCRYPTED_DB     = -3;
    private static final int     ERROR_BACKUP_TRUST_FAILED    = -1;
    private static final int    ERROR_BACKUP_FAILED = -1;

    /**
     * Single shared instance, created and initialized by getInstance on its first call.
     */
    private static iosOTGRetrieveBackupInternal instance = null;
    private static final String TAG = "IOS-OTG-Retrieve";
    /**
     * Static context set by init, read by loadNative and handed to every helper task; null until
     * init runs.
     */
    private static Context theContext = null;
    private static Shell$Interactive rootSession    = null;

    /**
     * True once all three libraries have loaded, which lets later loadNative calls skip loading.
     */
    private static boolean gbLoaded = false;

    private static String kLIBRARYNAME1 = "sncr_usb";
    private static String kLIBRARYNAME2 = "plist";
    private static String kLIBRARYNAME3 = "xml2";

    private static Handler handler = null;

    /**
     * StartLibMuxd, statusMessageCallback and the stop paths write these, and doIosOtgBackup waits
     * while usbmuxdIsStarting stays true.
     */
    boolean usbmuxdIsStarting = false;
    boolean usbmuxdIsRunning = false;
    boolean usbmuxdFailed = false;

    private boolean encryptedDB = false;
    private boolean trustFailed = false;
    private boolean trustNeeded = false;
    private boolean trustObtained = false;
    /**
     * Each trust status goes to the listener once. tfirst is reset at every doIosOtgBackup call
     * but ofirst is not, so TRUST OBTAINED is reported at most once for the life of the instance.
     */
    private boolean tfirst = true, ofirst = true;
    /**
     * backupError keeps the last negative code from the native Backup; backupResults is set true
     * only by a successful or reused backup.
     */
    int backupError = 0;
    boolean backupResults = false;
    private boolean muxdShellIsRunning = false;
    boolean backupShellIsRunning = false;
    boolean stopmuxdShellIsRunning = false;
    /**
     * Device descriptor stored by doIosOtgBackup and passed to Initialize and Backup; -1 until the
     * first backup.
     */
    int iosDeviceFd = -1;
    /**
     * When true, GetBackupFromDevice skips the native call and counts the backup as successful.
     */
    boolean usePreviousDownload = false;

    private int backupPercentage = 0;

    /**
     * Filled from current_progress status messages and sent to onProgress by the backup wait loop.
     */
    public int current_progress_percent = 0;
    public int overall_progress_percent = 0;

    /**
     * Static guard so the OTG listener is added at most once and removed only if it was added;
     * lastListener is the object that removeListener receives.
     */
    public static boolean subscribed = false;
    public static MtpClient.Listener lastListener = null;

    /**
     * Hears the backup's status, its progress (current item, overall) and its exit code.
     */
    public interface OnBackupResultListener {
        void onExit(int exitCode, String message);

        void onStatus(int statusCode, String message);

        void onProgress(int currentProgress, int totalProgress);

        /**
         * doIosOtgBackup reports its outcome only through onResult, so by default the outcome
         * reaches onExit.
         */
        default void onResult(int exitCode, String message) {
            onExit(exitCode, message);
        }
    }

    /**
     * Set by the database helper's corruption handler and read by checkForEncryptedDB; nothing
     * here sets it back to false.
     */
    boolean bCorrupted = false;

    /**
     * Private, so only getInstance creates the object.
     */
    private iosOTGRetrieveBackupInternal()
    {
    };
    
    /* JNI Native functions start */
    public native int Initialize(String workingDir,int devFd);
    /**
     * GetBackupFromDevice treats a negative return as failure and stores it in backupError.
     */
    public native int Backup(String destLocalDir,int deviceFd);
    public native String Version();
    public native int Stop();
    /* JNI Native functions end */

    public static iosOTGRetrieveBackupInternal getInstance(Context context)
    {
        // Later calls return the same object and ignore their context argument.
        if (instance == null) {
            instance = new iosOTGRetrieveBackupInternal();
            instance.init(context);
        }

        return instance;
    }

    /** Handles a status message reported by the native library. */
    private void statusMessageCallback(String message) {
        if(null != message){
            Log.d(TAG, "STATUS MESSAGE RECEIVED : " + message);
        }
        // Messages containing any of these phrases are ignored. The rest are tested against the
        // keywords below in order, and the first match returns.
        if ( !message.contains("client_process in CONNECTED state") &&
             !message.contains("Another instance is already running") &&
             !message.contains("Could not set configuration") &&
             !message.contains("0 devices detected") &&
             !message.contains("Backup Failed") &&
             !message.contains("Backup Successful")) {
            // Pairing ends the start-up wait in doIosOtgBackup, with the native layer marked
            // running.
            if(message.contains("DEVICE PAIRING SUCCESSFUL")){
                usbmuxdIsRunning = true;
                usbmuxdIsStarting = false;
                return;
            }

            // The trust markers only set flags; the start-up wait loop turns them into onStatus
            // calls.
            if(message.contains("TRUST NEEDED")){
                trustNeeded = true;
                return;
            }

            if(message.contains("TRUST OBTAINED")){
                trustObtained = true;
                return;
            }

            if(message.contains("TRUST SUCCESS")){
                trustObtained = true;
                return;

            }
            // Expects four colon-separated fields. For example, current_progress: 40 :overall: 75
            // splits into four parts and gives 40 and 75. Any other count leaves the values
            // unchanged, and a non-numeric field throws NumberFormatException.
            if(message.contains("current_progress:")){
                String[] splitS = message.split(":");
                if(splitS.length == 4){
                    current_progress_percent = Integer.parseInt(splitS[1].trim());
                    overall_progress_percent = Integer.parseInt(splitS[3].trim());
                }
                return;
            }
            // The text after the colon is the database path to check; a path that itself contains
            // a colon splits into more than two parts and is skipped.
            if(message.contains("CONTENT DB FILE FOUND")){
                String[] splitS = message.split(":");
                if(splitS.length == 2){
                    encryptedDB = checkForEncryptedDB(splitS[1].trim());
                }
                return;
            }
        }
    }
    /** Helper function for running code on the UI-thread. */
    private void runOnUiThread(Runnable r) {
        // Runs r on the thread whose looper created the handler in init.
        handler.post(r);
    }
    
    /**
     * Registers this object with OTGManager once; the static flag stops a second registration.
     */
    private void doOTGSubscribe(){
        Log.v(TAG, "doOTGSubscribe : " + subscribed);
        if (subscribed == false){
            subscribed = true;
            lastListener = iosOTGRetrieveBackupInternal.this;
            OTGManager.initialize(theContext, null, null).addListener(lastListener);
            Log.v(TAG, "addListener subscribed: " + lastListener);
        }
    }
    /**
     * Removes the listener stored at subscribe time and clears it.
     */
    private void doOTGUnSubscribe(){
        Log.v(TAG, "doOTGUnSubscribe : " + subscribed);
        if(subscribed == true){
            subscribed = false;
            OTGManager.initialize(theContext, null, null).removeListener(lastListener);
            Log.v(TAG, "removeListener un-subscribed: " + lastListener);
            lastListener = null;
        }
    }
    /**
     * MTP Device has been added.
     *
     * @param usbDevice added USB device
     * @param mtpDevice added MTP device
     */
    @Override
    public void deviceAdded(UsbDevice usbDevice, MtpDevice mtpDevice) {
        // Only logs; a device arriving starts nothing.
        Log.d(TAG, "iosOTGRetrieveBackupInternal -OTG- deviceAdded" + usbDevice.getDeviceName());
    }

    /**
     * MTP device has been removed.
     *
     * @param usbDevice removed USB device
     * @param mtpDevice removed MTP device
     */
    @Override
    public void deviceRemoved(UsbDevice usbDevice, MtpDevice mtpDevice) {
        Log.d(TAG, "iosOTGRetrieveBackupInternal -OTG- deviceRemoved" + usbDevice.getDeviceName());

        // Set before the task starts so the wait loop below cannot see it false early; StopLibMuxd
        // clears it when Stop returns.
        stopmuxdShellIsRunning = true;
        // From SDK 11, execute() runs tasks one at a time, so the thread pool keeps this stop from
        // queuing behind a running backup task.
        if(android.os.Build.VERSION.SDK_INT >= 11)
        {
            new iosOTGRetrieveBackupInternal$StopLibMuxd(this).setContext(theContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else
        {
            new iosOTGRetrieveBackupInternal$StopLibMuxd(this).setContext(theContext).execute();
        }

        // Blocks the calling thread, polling every 500 ms with no time limit, until Stop has
        // returned.
        while(true == stopmuxdShellIsRunning){
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        /* Stopped libmuxd here */
        usbmuxdIsStarting = false ;
        usbmuxdIsRunning = false;
        Log.d(TAG, "iosOTGRetrieveBackupInternal -OTG- deviceRemoved Stopped LibMuxd" + usbDevice.getDeviceName());

    }


    public void doIosOtgBackup(String destPath, int device_fd, final iosOTGRetrieveBackupInternal.OnBackupResultListener listener) {
        // Subscribing first lets deviceRemoved stop the native layer if the device is unplugged
        // during the backup.
        doOTGSubscribe();
        tfirst = true;
        encryptedDB = false;
        backupResults = false;
        // Milliseconds spent waiting for pairing; grows by 500 per poll.
        int trustWaitTimeout = 0;
        iosDeviceFd = device_fd;
        usbmuxdIsStarting = true;
        if(android.os.Build.VERSION.SDK_INT >= 11)
        {
            new iosOTGRetrieveBackupInternal$StartLibMuxd(this).setContext(theContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else
        {
            new iosOTGRetrieveBackupInternal$StartLibMuxd(this).setContext(theContext).execute();
        }
        // Waits for pairing, reported by statusMessageCallback, to clear usbmuxdIsStarting.
        while(usbmuxdIsStarting == true){
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            trustWaitTimeout += 500;
            // After 61 polls the count is 30500, which exceeds 30000, so the wait ends after about
            // 30.5 s. The native layer is then stopped, trustFailed is set and the loop breaks.
            if(trustWaitTimeout > 30000){ /* 30 secs */
                stopmuxdShellIsRunning = true;
                if(android.os.Build.VERSION.SDK_INT >= 11)
                {
                    new iosOTGRetrieveBackupInternal$StopLibMuxd(this).setContext(theContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                else
                {
                    new iosOTGRetrieveBackupInternal$StopLibMuxd(this).setContext(theContext).execute();
                }

                while(true == stopmuxdShellIsRunning){
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                usbmuxdIsStarting = false ;
                usbmuxdIsRunning = false;
                trustFailed = true;
                break;
            } else {
                // While the device waits for trust, sends TRUST NEEDED once and later TRUST
                // OBTAINED once. Neither ends the wait, which still needs pairing or the timeout.
                if(trustNeeded == true){
                    if(trustObtained == true){
                        if(ofirst == true){
                            if (listener != null) {
                                listener.onStatus(0, "TRUST OBTAINED");
                            }
                            ofirst = false;
                            trustFailed = false;
                        }
                    } else {
                        if(tfirst == true) {
                            if (listener != null) {
                                listener.onStatus(0, "TRUST NEEDED");
                            }
                            tfirst = false;
                            trustFailed = false;
                        }

                    }
                }

            }
        }
        // After pairing, reports start-up and pauses 2 s before asking for the backup.
        if(usbmuxdIsRunning){
            if (listener != null) {
                listener.onStatus(0, "Backup Service Started");
            }
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if(usbmuxdIsRunning == true){
            if (listener != null) {
                listener.onStatus(0, "Retrieving Backup");
            }
            // Raised here as well as in onPreExecute, so the loop below waits even before the task
            // begins.
            backupShellIsRunning = true;
            if(android.os.Build.VERSION.SDK_INT >= 11)
            {
                new iosOTGRetrieveBackupInternal$GetBackupFromDevice(this).setContext(theContext).setBackupName(destPath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else
            {
                new iosOTGRetrieveBackupInternal$GetBackupFromDevice(this).setContext(theContext).setBackupName(destPath).execute();
            }

            // Counts polls; progress goes to onProgress every fifth poll, about every 2.5 s.
            int iSleepCount = 0;
            while(backupShellIsRunning)
            {
                try {
                    Thread.sleep(500);
                    ++iSleepCount;

                    //Report progress every fifth poll
                    if(iSleepCount > 4)
                    {
                        iSleepCount = 0;
                        if (listener != null)
                        {
                            listener.onProgress(current_progress_percent,overall_progress_percent);
                        }
                    }

                    // An encrypted database found during the backup ends the wait without waiting
                    // for the backup task to finish.
                    if(encryptedDB == true) {
                        // no waiting for backupResults if DB is encrypted
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            if (listener != null) {
                listener.onStatus(0, "Retrieved Backup");
            }
            // Marks the native layer for stopping below; on the timeout path it was already
            // stopped.
            stopmuxdShellIsRunning = true;
        }
        // Outcomes are checked in order: success, then encrypted database, then trust failure,
        // then the native code. For example, Backup returning -5 with no other flag set gives
        // onResult(-5, FAILED), while a failure with no negative code gives -1.
        if (listener != null) {
            if( true == backupResults){
                listener.onResult(RESULT_BACKUP_SUCCESSFUL, "SUCCESS");
            } else if (encryptedDB) {
                listener.onResult(ERROR_BACKUP_ENCRYPTED_DB, "ENCRYPTED DB");
            } else if (trustFailed) {
                listener.onResult(ERROR_BACKUP_TRUST_FAILED, "TRUST FAILED");
            } else {
                if(backupError < 0){
                    listener.onResult(backupError, "FAILED");
                } else {
                    listener.onResult(ERROR_BACKUP_FAILED, "FAILED");
                }
            }
        }
        // Unsubscribes before the final stop.
        doOTGUnSubscribe();

        // Runs only when a backup was attempted, then blocks until StopLibMuxd clears the flag.
        if(stopmuxdShellIsRunning == true){
            if(android.os.Build.VERSION.SDK_INT >= 11)
            {
                new iosOTGRetrieveBackupInternal$StopLibMuxd(this).setContext(theContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else
            {
                new iosOTGRetrieveBackupInternal$StopLibMuxd(this).setContext(theContext).execute();
            }

            while(true == stopmuxdShellIsRunning){
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Stores the context, loads the native libraries and creates the handler.
     */
    public void init(Context context) {

        // Must be stored before loadNative, which reads the static context.
        theContext = context;

        // Load the native libraries
        loadNative();

        // Handler used to post work to the thread that called init
        handler = new Handler();
        statusMessageCallback("");
    }



    /**
     * Reads the whole stream as one token. The \A delimiter matches only at the start of input, so
     * next() returns everything, and an empty stream gives an empty string. Closing the Scanner
     * also closes the stream.
     */
    private String getInputAsString(InputStream is) {
        try (Scanner s = new Scanner(is)) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }


    /**
     * Picks the native library folder by SDK level: nativeLibraryDir from 9, dataDir plus /lib
     * from 4, otherwise a path built from the package name.
     */
    private static String getLibraryDirectory(final Context context) {
        String libDir = null;

        if (Build.VERSION.SDK_INT >= 9) {
            libDir = context.getApplicationInfo().nativeLibraryDir;
        } else if (Build.VERSION.SDK_INT >= 4) {
            libDir = context.getApplicationInfo().dataDir + "/lib";
        } else {
            libDir = "/data/data/" + context.getPackageName() + "/lib";
        }

        return libDir;
    }

    private void updateResultStatus(final boolean isRooted, final List<String> output) {
        final StringBuilder sb = new StringBuilder();
        sb.append("Root? ").append(isRooted ? "Yes" : "No").append('\n').append('\n');
        if (output != null) {
            for (final String line : output) {
                sb.append(line).append('\n');
            }
        }
    }

    private void appendLineToOutput(final String line) {
        final StringBuilder txt = new StringBuilder();
        txt.append(line).append('\n');
    }

    private void reportMessage(final String msg) {
        List<String> msgList = new ArrayList<String>();
        msgList.add(msg);
        updateResultStatus(false, msgList);
    }

    private void reportError(final String msg) {
        reportMessage(msg);
        rootSession = null;
    }

    /**
     * Static, and needs init to have set theContext first; the two directories are only logged.
     */
    public static boolean loadNative() {
        String lib_dir = getLibraryDirectory(theContext);
        String cache_dir = theContext.getCacheDir().getPath();

        if(lib_dir != null)
        {
            Log.v(TAG, "loadNative() : libDir : " + lib_dir );
        }
        if(cache_dir != null)
        {
            Log.v(TAG, "loadNative() : cacheDir : " + cache_dir );
        }


        if ( ! gbLoaded ) {

            // The flag is set before loading and reset on UnsatisfiedLinkError or Exception, so a
            // failed attempt is retried on the next call. Libraries loaded before a failure stay
            // loaded.
            gbLoaded = true;
            try {
                Log.v(TAG, "loadNative() : lib : " + kLIBRARYNAME1 );
                System.loadLibrary(kLIBRARYNAME1);

                Log.v(TAG, "loadNative() : lib : " + kLIBRARYNAME2 );
                System.loadLibrary(kLIBRARYNAME2);

                Log.v(TAG, "loadNative() : lib : " + kLIBRARYNAME3 );
                System.loadLibrary(kLIBRARYNAME3);

            } catch (UnsatisfiedLinkError ule) {
                gbLoaded = false;
            } catch (Exception e) {
                e.printStackTrace();
                gbLoaded = false;
            }
        }
        return gbLoaded;
    }

    /**
     * Opens the database named by key, a path taken from a status message, through the helper.
     * Returns false when the corruption handler has fired, in this call or any earlier one, since
     * the flag is never cleared. Returns true otherwise, including when opening threw for another
     * reason. The return inside finally replaces any other outcome.
     */
    private boolean checkForEncryptedDB(final String key) {

        SQLiteDatabase db = null;

        try {
            iosOTGRetrieveBackupInternal$OTGiosDBHelper helper = new iosOTGRetrieveBackupInternal$OTGiosDBHelper(this, theContext, key);
            db = helper.getReadableDatabase();

            if (!bCorrupted) {
                Log.d(TAG, "\t.successfully opened db=%s" + key);
            }
        } catch(Exception e) {
            Log.i(TAG, "\t.checkForEncryptedDB():: " + e.getMessage());
        } finally {
            IOUtils.closeQuietly(db);
            if (bCorrupted) {
                return false;
            }
        }
        return !bCorrupted;
    }

    private boolean checkForEncryptedDB() {
        // Candidate database names to try opening
        String[] keyAttempts = {
                "31bb7ba8914766d4ba40d6dfb6113c8b614be442",
                "adb8c77534444e97c31ff15924d50f3ed1fbd3b1",
                "3d0d7e5fb2ce288813306e4d4636395e047a3d28",
                "5a4935c78a5255723f707230a451d79c540d2741",
                "2b2b0084a1bc3a5ac8c27afdf14afb42c61a19ca",
                "a49bfab36504be1bf563c1d1813b05efd6076717",
                "ff1324e6b949111b2fb449ecddb50c89c3699a78",
                "12b144c0bd44f2b3dffd9186d3f9c05b917cee25"
        };

        SQLiteDatabase db = null;
        final int mNumberContentProviderKeys = keyAttempts.length;

        for(int i = 0; i < mNumberContentProviderKeys; i++) {
            final String key = keyAttempts[i];
            try {
                iosOTGRetrieveBackupInternal$OTGiosDBHelper helper = new iosOTGRetrieveBackupInternal$OTGiosDBHelper(this, theContext, key);
                db = helper.getReadableDatabase();

                if (!bCorrupted) {
                    Log.d(TAG, "\t.successfully opened db=%s" + key);
                } else {
                    return false;
                }
            } catch(Exception e) {
                Log.i(TAG, "\t.checkForEncryptedDB():: " + e.getMessage());
            } finally {
                IOUtils.closeQuietly(db);
                if (bCorrupted) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * These MtpClient.Listener callbacks take no action.
     */
    @Override
    public void sourceModeStarted() {
    }

    @Override
    public void sourceModeStopped() {
    }
}
