package com.minonia.mct.sdk.messaging.android.mms.transaction;

import android.content.Context;

import java.io.IOException;

/** One MMS transaction run by the TransactionService. */
public abstract class Transaction extends Observable {

    protected final Context context;
    protected final int serviceId;
    protected final TransactionState transactionState = new TransactionState();
    protected String id;

    protected Transaction(Context context, int serviceId) {
        this.context = context;
        this.serviceId = serviceId;
    }

    public int getServiceId() {
        return serviceId;
    }

    public TransactionState getTransactionState() {
        return transactionState;
    }

    /** Two transactions are equivalent when they work on the same message. */
    public boolean isEquivalent(Transaction other) {
        return other != null && getClass() == other.getClass() && id != null && id.equals(other.id);
    }

    public abstract void process() throws IOException;
}
