/*
 * Runs an iOS OTG backup on a worker thread when a client asks for one, and reports the outcome
 * back to that client through Android Messenger IPC. Backup parameters ("path" and "device_fd")
 * can come from the start intent, the bind intent or a request message, and they are kept in
 * intentExtras. A message with what 1 picks those parameters and calls startBackup. startBackup
 * passes them to iosOTGRetrieveBackupInternal on a new thread. Its listener callbacks turn exit,
 * status and progress events into messages with what 4, 3 and 6 and send them to replyMessenger.
 * Both fields are written by the handler and read from the backup callbacks.
 */
package com.minonia.mct.android.ui.launcher.iosotg;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class iosOTGInternalBoundService extends Service {


    static String TAG = "IOS-OTG-Service";
    /**
     * Holds the most recently started backup thread; each startBackup call replaces this reference
     * without stopping a thread started earlier.
     */
    protected Thread t;

    /**
     * Set in onBind and cleared in onUnbind; the binder itself always comes from the single
     * mMessenger.
     */
    private IBinder mBinder = null; // interface for clients that bind

    /**
     * The latest bundle holding backup parameters, replaced by onStartCommand, onBind and any
     * request message carrying both required keys; read only when a request message arrives.
     */
    Bundle intentExtras = null;
    /**
     * Stays null until a request message carries replyTo; while null, every result callback is
     * silently dropped.
     */
    Messenger replyMessenger = null;


    /**
     * Target we publish for clients to send messages to IncomingHandler.
     */
    private Messenger mMessenger = new Messenger(new com.minonia.mct.android.ui.launcher.iosotg.iosOTGInternalBoundService.IncomingHandler(
            this));

    /**
     * Created while the service is constructed, so with the no-argument Handler constructor it
     * processes messages on the Looper of the thread that builds the service.
     */
    class IncomingHandler extends Handler {

        private com.minonia.mct.android.ui.launcher.iosotg.iosOTGInternalBoundService service;

        IncomingHandler(com.minonia.mct.android.ui.launcher.iosotg.iosOTGInternalBoundService service) {

            // the reference to the service is used for processing the received messages
            this.service = service;
        }

        @Override
        public void handleMessage(Message msg) {

            // Only request code 1 is acted on; any other code falls through to the default Handler
            // behaviour.
            switch (msg.what) {

                // start backup request
                case 1:

                    // The latest replyTo is kept, so results go to the client that most
                    // recently requested a backup.
                    if (msg.replyTo != null) {
                        service.replyMessenger = msg.replyTo;
                    }

                    Bundle msgData = msg.getData();

                    if (msgData != null) {
                        // Both keys must be present; for example, a bundle holding only "path"
                        // leaves the previously stored extras in use.
                        if (msgData.containsKey("path") &&
                                msgData.containsKey("device_fd")) {
                            // if the Bundle data contains the required backup parameters, then the data is current.
                            // Otherwise we stick to the previous intent data
                            service.intentExtras = msgData;
                        }
                    }

                    // If no intent or message has ever supplied extras, the request is ignored
                    // without any reply.
                    if (service.intentExtras != null) {

                        String backupPath = service.intentExtras.getString(
                                "path");
                        // Bundle.getInt returns 0 for a missing key, so extras from a start intent
                        // that carries only "path" yield descriptor 0.
                        int androidDeviceFd = service.intentExtras.getInt(
                                "device_fd");

                        // A null path skips the backup entirely, and the client receives no reply.
                        if (backupPath != null) {
                            service.startBackup(backupPath, androidDeviceFd);
                        }

                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Called by the system when the service is first created.  Do not call this method directly.
     */
    @Override
    public void onCreate() {

        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A sticky service restarted by the system is redelivered with a null intent, which is
        // treated as a no-op.
        if (intent == null) {
            Log.e(TAG, "Intent is null, return");
            return Service.START_NOT_STICKY;
        }

        // Replaces any stored extras, even with null when the intent carries none.
        intentExtras = intent.getExtras();

        if (intentExtras != null) {
            // The service asks to be kept sticky only when a backup path was supplied.
            if (intentExtras.getString("path") != null) {
                // the backup itself is started through a message to the bound messenger
                return START_STICKY;

            }
        }


        return START_NOT_STICKY;
    }

    /**
     * Called by the system to notify a Service that it is no longer used and is being removed.  Do not call this method directly.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
    }


    /**
     * Called by the system when a client binds to the service.
     */
    @Override
    public IBinder onBind(Intent intent) {

        mBinder = mMessenger.getBinder();
        // A bind intent without extras resets intentExtras to null, so a later request message
        // must then carry both keys itself.
        intentExtras = intent.getExtras();

        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {

        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {

        mBinder = null;

        // Returning false tells the system that onRebind should not be called for clients binding
        // later.
        return false;
    }

    /**
     * Each call starts a new thread, even while an earlier backup is still running.
     */
    public final void startBackup (String backupPath, int androidDeviceFd) {


        // The backup helper is fetched on the calling thread, before the worker thread starts.
        final iosOTGRetrieveBackupInternal backupInternal =
                iosOTGRetrieveBackupInternal.getInstance(this);

        // Copied into final locals so the anonymous Runnable can capture them.
        final String path = backupPath;
        final int deviceFd = androidDeviceFd;

        t = new Thread(new Runnable() {

            @Override
            public void run() {

                // replyMessenger is read at every callback, so results follow whichever client
                // most recently sent a request with replyTo.
                backupInternal.doIosOtgBackup(path, deviceFd,
                        new iosOTGRetrieveBackupInternal.OnBackupResultListener() {
                            @Override

                            /**
                             * This method gets called when the backup is completed.
                             * @param exitCode the exit code
                             * @param message the exit message
                             */
                            public final void onExit(int exitCode, String message) {
                                if (replyMessenger != null) {

                                    // Exit is reported with what 4 and both int arguments set to
                                    // 0; the details travel in the bundle.
                                    Message msg = Message.obtain(
                                            null,
                                            4,
                                            0,
                                            0
                                    );

                                    Bundle bundle = new Bundle();
                                    bundle.putInt("exitCode", exitCode);
                                    bundle.putString("exitMsg", message);
                                    msg.setData(bundle);

                                    try {
                                        // A RemoteException, for example when the client process
                                        // has died, is only printed, and the backup keeps running.
                                        replyMessenger.send(msg);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }

                            @Override
                            public final void onStatus(int statusCode, String message) {

                                if (replyMessenger != null) {

                                    // Status updates use what 3, with the bundle keys statusCode
                                    // and statusMsg.
                                    Message msg = Message.obtain(
                                            null,
                                            3,
                                            0,
                                            0
                                    );

                                    Bundle bundle = new Bundle();
                                    bundle.putInt("statusCode", 0);
                                    bundle.putString("statusMsg", message);
                                    msg.setData(bundle);

                                    try {
                                        replyMessenger.send(msg);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }

                            @Override
                            public final void onProgress(int currentProgress, int totalProgress) {

                                if (replyMessenger != null) {

                                    // Progress updates use what 6, carrying the current and
                                    // overall percentages under separate keys.
                                    Message msg = Message.obtain(
                                            null,
                                            6,
                                            0,
                                            0
                                    );

                                    Bundle bundle = new Bundle();
                                    bundle.putInt("current_progress_percent", currentProgress);
                                    bundle.putInt("overall_progress_percent", totalProgress);
                                    msg.setData(bundle);

                                    try {
                                        replyMessenger.send(msg);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        });
            }

        });

        t.start();

    }

}
