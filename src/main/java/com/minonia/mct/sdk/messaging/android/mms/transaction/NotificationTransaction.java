package com.minonia.mct.sdk.messaging.android.mms.transaction;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;

import java.io.IOException;

/**
 * Downloads the MMS an m-notification-ind (stored by PushReceiver) points at, through the
 * system's MMS service. The notification row is the transaction's message.
 */
public class NotificationTransaction extends Transaction {

    private final Uri notificationUri;

    public NotificationTransaction(Context context, int serviceId, String uri) {
        super(context, serviceId);
        this.notificationUri = Uri.parse(uri);
        this.id = uri;
    }

    @Override
    public void process() throws IOException {
        String location = null;
        Cursor c = context.getContentResolver().query(notificationUri, new String[] { "ct_l" }, null, null, null);
        try {
            if (c != null && c.moveToFirst()) {
                location = c.getString(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        if (location == null) {
            transactionState.setState(TransactionState.FAILED);
            notifyObservers();
            return;
        }
        Intent done = new Intent("com.minonia.mct.sdk.messaging.MMS_DOWNLOADED");
        done.setPackage(context.getPackageName());
        PendingIntent sent = PendingIntent.getBroadcast(context, serviceId, done, PendingIntent.FLAG_IMMUTABLE);
        SmsManager.getDefault().downloadMultimediaMessage(context, location, notificationUri, null, sent);
        transactionState.setContentUri(notificationUri);
        transactionState.setState(TransactionState.SUCCESS);
        notifyObservers();
    }
}
