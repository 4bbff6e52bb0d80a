package com.minonia.mct.sdk.messaging.android.mms.transaction;

import android.net.Uri;

/** The state of a transaction and the message it produced. */
public class TransactionState {

    public static final int INITIALIZED = 0;
    public static final int SUCCESS = 1;
    public static final int FAILED = 2;

    private int state = INITIALIZED;
    private Uri contentUri;

    public synchronized int getState() {
        return state;
    }

    public synchronized void setState(int state) {
        this.state = state;
    }

    public synchronized Uri getContentUri() {
        return contentUri;
    }

    public synchronized void setContentUri(Uri uri) {
        contentUri = uri;
    }
}
