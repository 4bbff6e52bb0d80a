package com.minonia.mct.sdk.messaging.receivers;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * While this app is the default SMS app (during a restore) the SMS that arrive are delivered
 * here (SMS_DELIVER); they are stored in the inbox so that none is lost.
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Telephony.Sms.Intents.SMS_DELIVER_ACTION.equals(intent.getAction())) {
            return;
        }
        SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (parts == null || parts.length == 0) {
            return;
        }
        StringBuilder body = new StringBuilder();
        for (SmsMessage part : parts) {
            if (part.getMessageBody() != null) {
                body.append(part.getMessageBody());
            }
        }
        ContentValues values = new ContentValues();
        values.put("address", parts[0].getOriginatingAddress());
        values.put("body", body.toString());
        values.put("date", System.currentTimeMillis());
        values.put("date_sent", parts[0].getTimestampMillis());
        values.put("type", 1);
        values.put("read", 0);
        values.put("seen", 0);
        context.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
    }
}
