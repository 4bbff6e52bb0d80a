/*
 * Runs on the service's worker looper and dispatches by message code: code 5 unpacks an Intent
 * through the service, code 1 turns a bundle into a NotificationTransaction and starts it, and
 * code 100 quits the looper. Starting a transaction first checks the service's queued and active
 * lists for an equivalent one. It then registers the new one under the activeTransactions lock,
 * attaches the service as observer and processes it. The start id carried in arg1 is passed to
 * stopSelf whenever no transaction ends up running.
 */
package com.minonia.mct.sdk.messaging.services;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.minonia.mct.sdk.messaging.android.mms.transaction.NotificationTransaction;
import com.minonia.mct.sdk.messaging.android.mms.transaction.Transaction;
import com.minonia.mct.sdk.messaging.android.mms.transaction.TransactionBundle;

import java.io.IOException;

@SuppressLint({"HandlerLeak"})
final class TransactionService$ServiceHandler extends Handler {

    final TransactionService service;

    public TransactionService$ServiceHandler(TransactionService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public final void handleMessage(Message message) {
        int serviceId = message.arg1;
        NotificationTransaction transaction = null;
        switch (message.what) {
            case 1:
                try {
                    TransactionBundle args = (TransactionBundle) message.obj;
                    // Only transaction type 0 is handled; any other type returns here, and the
                    // finally block still calls stopSelf because transaction is still null.
                    if (args.getTransactionType() != 0) {
                        return;
                    }
                    String uri = args.getUri();

                    // A bundle without a URI leaves transaction null, so nothing is started and
                    // the finally block releases the start id.
                    transaction = uri != null ? new NotificationTransaction(service, serviceId, uri) : null;

                    if (transaction != null) {
                        processTransaction(transaction);
                    }
                } catch (Exception e) {
                    // Undo the registration of a transaction that failed to start
                    if (transaction != null) {
                        try {
                            transaction.detach(service);
                            if (service.activeTransactions.contains(transaction)) {
                                synchronized (service.activeTransactions) {
                                    service.activeTransactions.remove(transaction);
                                }
                            }
                        } catch (Exception ignored) {
                        } finally {
                            // Clearing the reference makes the outer finally call stopSelf for
                            // this start id, since the failed transaction will never report
                            // completion.
                            transaction = null;
                        }
                    }
                } finally {
                    // The service only stays alive while a transaction is running
                    if (transaction == null) {
                        service.stopSelf(serviceId);
                    }
                }
                return;
            case 5:
                // arg1 carries the start id from onStartCommand; handleIntent posts a code-1
                // message back to this same handler, so the bundle is handled on the worker thread
                // in a later message.
                service.handleIntent((Intent) message.obj, message.arg1);
                return;
            case 100:
                break;
            default:
                return;
        }
        // Only code 100, sent from onDestroy, reaches this line; quitting ends the HandlerThread
        // started in onCreate.
        getLooper().quit();
    }

    // Returns true on every path, including when an equivalent transaction already exists; in that
    // case the new one is dropped without being attached or processed.
    private boolean processTransaction(Transaction transaction) throws IOException {
        synchronized (service.activeTransactions) {
            for (Transaction t : service.queuedTransactions) {
                if (t.isEquivalent(transaction)) {
                    return true;
                }
            }
            for (Transaction t : service.activeTransactions) {
                if (t.isEquivalent(transaction)) {
                    return true;
                }
            }
            service.activeTransactions.add(transaction);
        }
        // Posts a code-3 message 30000 ms ahead; handleMessage takes code 3 through its default
        // branch, which returns without action.
        sendMessageDelayed(obtainMessage(3), 30000);
        // The service is attached as observer before process() runs, so a completion reported
        // during processing reaches onTransactionFinished.
        transaction.attach(service);
        transaction.process();
        return true;
    }
}
