/*
 * A started, unbound service that moves every start request onto a dedicated HandlerThread.
 * onStartCommand posts the Intent as message 5, handleIntent repackages its extras as a
 * TransactionBundle in message 1, and the handler starts the transaction. The two transaction
 * lists are shared with the handler and guarded by the activeTransactions monitor. When a
 * transaction reports completion, it is removed, a broadcast carrying its state is sent, and the
 * start id stored in the transaction is stopped.
 */
package com.minonia.mct.sdk.messaging.services;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.minonia.mct.sdk.MCTBroadcastManager;
import com.minonia.mct.sdk.messaging.MessagingNotification;
import com.minonia.mct.sdk.messaging.android.mms.transaction.Observable;
import com.minonia.mct.sdk.messaging.android.mms.transaction.Observer;
import com.minonia.mct.sdk.messaging.android.mms.transaction.Transaction;
import com.minonia.mct.sdk.messaging.android.mms.transaction.TransactionBundle;
import com.minonia.mct.sdk.messaging.android.mms.transaction.TransactionState;

import java.util.ArrayList;

public class TransactionService extends Service implements Observer {
    private Looper looper;
    private MessagingNotification notification;

    /**
     * Locked on itself; the handler adds to it when a transaction starts and onTransactionFinished
     * removes from it.
     */
    final ArrayList<Transaction> activeTransactions = new ArrayList();
    /**
     * Read under the activeTransactions lock when the handler checks for an equivalent
     * transaction.
     */
    final ArrayList<Transaction> queuedTransactions = new ArrayList();
    private TransactionService$ServiceHandler handler;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is driven only by start requests.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notification = new MessagingNotification(getApplicationContext());
        // The thread must be started before getLooper can return its looper, so the handler is
        // created only after start().
        HandlerThread handlerThread = new HandlerThread("TransactionService");
        handlerThread.start();
        this.looper = handlerThread.getLooper();
        this.handler = new TransactionService$ServiceHandler(this, this.looper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent posts nothing, so no later step calls stopSelf for that start id.
        if (intent != null) {
            Message obtainMessage = this.handler.obtainMessage(5);
            obtainMessage.arg1 = startId;
            obtainMessage.obj = intent;
            this.handler.sendMessage(obtainMessage);
        }
        // START_NOT_STICKY tells the system not to recreate the service after it is killed unless
        // new start requests arrive.
        return START_NOT_STICKY;
    }

    public final void handleIntent(Intent intent, int serviceId) {
        // Called on the worker thread from message 5; it queues a second message instead of
        // starting the transaction inline.
        TransactionBundle bundle = new TransactionBundle(intent.getExtras());
        Message obtainMessage = this.handler.obtainMessage(1);
        obtainMessage.arg1 = serviceId;
        obtainMessage.obj = bundle;
        this.handler.sendMessage(obtainMessage);
    }

    @Override
    public void onDestroy() {
        boolean isEmpty = this.queuedTransactions.isEmpty();
        // Message 100 makes the handler quit its looper once the messages queued before it have
        // been handled.
        this.handler.sendEmptyMessage(100);
    }

    @Override
    public final void onTransactionFinished(Observable observable) {
        int serviceId;
        Transaction transaction = (Transaction) observable;
        serviceId = transaction.getServiceId();
        try {
            synchronized (this.activeTransactions) {
                this.activeTransactions.remove(transaction);
                this.queuedTransactions.size();
            }
            Intent intent = new Intent("android.intent.action.TRANSACTION_COMPLETED_ACTION");
            TransactionState state = transaction.getTransactionState();
            int result = state.getState();
            intent.putExtra("state", result);
            // State 1 is the only result that adds the content URI to the broadcast and shows a
            // new-message notification.
            if (result == 1) {
                intent.putExtra("uri", state.getContentUri());
                notification.showNewMessageNotification(state.getContentUri());
            }
            MCTBroadcastManager.init(this);
            MCTBroadcastManager.sendBroadcast(intent);
        } finally {
            transaction.detach(this);
            stopSelf(serviceId);
        }
    }
}
