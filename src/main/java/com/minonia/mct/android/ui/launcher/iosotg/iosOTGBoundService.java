/*
 * Runs a backup retrieval on a worker thread and reports its progress to a bound client through
 * Messenger messages. A client binds, and onBind records the intent extras and returns the
 * Messenger binder. When the client then sends a message with what 1, the handler stores that
 * message's replyTo and, if the recorded extras hold a "path", starts retrieval on a new thread.
 * Retrieval callbacks become messages with what 3, 4, 5 or 6, each with a Bundle, and are dropped
 * while no reply Messenger is known.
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

public class iosOTGBoundService extends Service {

    static String TAG = "iosOTGBoundService";
    private IBinder binder = null;

    /**
     * Wraps an IncomingHandler tied to this instance; its binder is what onBind returns, so client
     * messages arrive in handleMessage.
     */
    private Messenger incomingMessenger =
            null;
    /**
     * Written by both onStartCommand and onBind and read later by the handler, so the most recent
     * of those intents decides the path.
     */
    Bundle extras = null;
    /**
     * Reply target taken from the last message with what 1; every callback checks it at send time.
     */
    Messenger replyTo = null;
    protected Thread workerThread;

    public iosOTGBoundService() {
        // Built in the constructor, so the Handler attaches to the Looper of the constructing
        // thread, the main thread for services.
        incomingMessenger = new Messenger(new IncomingHandler(this));
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent == null) {
            Log.e(TAG, "Intent is null, return");
            return Service.START_NOT_STICKY;
        }

        extras = intent.getExtras();
        // A start request without a "path" string is not restarted after the process is killed.
        if (extras == null || extras.getString("path") == null) {
            return Service.START_NOT_STICKY;
        }

        // START_STICKY may bring the service back with a null intent, which the first check
        // handles.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind overwrites extras with the extras of the binding intent.
        binder = incomingMessenger.getBinder();
        extras = intent.getExtras();
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        binder = null;
        // Returning false means onRebind is not requested when new clients bind later.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Each call starts a new thread and overwrites workerThread; callbacks run on whatever thread
     * retrieveBackup invokes them from.
     */
    public final void startBackup(final String path) {
        final IosOtgRetrieveBackup backup = IosOtgRetrieveBackup.getInstance(this);
        workerThread = new Thread (new Runnable() {
            @Override
            public void run() {
                backup.retrieveBackup(path, new IosOtgRetrieveBackup.OnBackupResultListener() {
                    @Override
                    public void sendStatus(int errorCode, String iosErrorMsg) {
                        if (replyTo != null) {
                            // what 3 marks a status update; the message text goes under statusMsg.
                            Message msg = Message.obtain(null, 3,
                                    0, 0);

                            Bundle data = new Bundle();
                            data.putInt("statusCode", 0);
                            data.putString("statusMsg", iosErrorMsg);
                            msg.setData(data);

                            try {
                                replyTo.send(msg);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }


                    }

                    @Override
                    public void sendExit(int errorCode, String iosErrorMsg) {
                        if (replyTo != null) {
                            // what 4 marks the exit report, carrying errorCode as exitCode and the
                            // message as exitMsg.
                            Message msg = Message.obtain(null, 4,
                                    0, 0);

                            Bundle data = new Bundle();
                            data.putInt("exitCode", errorCode);
                            data.putString("exitMsg", iosErrorMsg);
                            msg.setData(data);

                            try {
                                replyTo.send(msg);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }


                    }

                    @Override
                    public void sendDeviceId(final String deviceId) {

                        if (replyTo != null) {
                            Message msg = Message.obtain(null, 5,
                                    0, 0);

                            Bundle data = new Bundle();
                            // With a null id the key is left out, so the client gets what 5 with
                            // an empty Bundle.
                            if (deviceId != null) {
                                data.putString("deviceId", deviceId);
                            }
                            msg.setData(data);

                            try {
                                replyTo.send(msg);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void sendProgress(int percentage) {
                        if (replyTo != null) {
                            // what 6 carries the percentage exactly as reported.
                            Message msg = Message.obtain(null, 6,
                                    0, 0);

                            Bundle data = new Bundle();
                            data.putInt("percentage", percentage);
                            msg.setData(data);

                            try {
                                replyTo.send(msg);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
            }
        });
        workerThread.start();
    }

    /**
     * Kept static and holding the service explicitly, so handleMessage can reach its fields.
     */
    static class IncomingHandler extends Handler {

        final iosOTGBoundService service;

        IncomingHandler(iosOTGBoundService service) {
            this.service = service;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Stored before the path checks, so a client whose request starts nothing
                    // still becomes the reply target.
                    service.replyTo = msg.replyTo;
                    Bundle data = msg.getData();

                    // With no extras from a start or bind, nothing starts and nothing is reported.
                    if (service.extras != null) {
                        String path = service.extras.getString("path");
                        if (path == null) {
                            return;
                        }
                        service.startBackup(path);
                    }
                    break;

                default:
                    // Any other what code falls through to the base Handler.
                    super.handleMessage(msg);
            }
        }
    }

}
