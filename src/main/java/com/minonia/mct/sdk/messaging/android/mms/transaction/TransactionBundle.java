package com.minonia.mct.sdk.messaging.android.mms.transaction;

import android.os.Bundle;

/** The extras a transaction is started with: its type (0 = notification) and message uri. */
public class TransactionBundle {

    private final Bundle bundle;

    public TransactionBundle(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    public int getTransactionType() {
        return bundle.getInt("type", -1);
    }

    public String getUri() {
        return bundle.getString("uri");
    }
}
