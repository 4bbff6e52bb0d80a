package com.minonia.mct.sdk.messaging.android.mms.transaction;

/** Told when an observed transaction has finished. */
public interface Observer {
    void onTransactionFinished(Observable observable);
}
