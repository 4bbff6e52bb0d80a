package com.minonia.mct.sdk.messaging.receivers;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;

import com.minonia.mct.sdk.messaging.services.TransactionService;

/**
 * While this app is the default SMS app the MMS notifications (WAP_PUSH_DELIVER) come here. The
 * notification is stored in the MMS inbox and handed to the TransactionService to download.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION.equals(intent.getAction())
                || !"application/vnd.wap.mms-message".equals(intent.getType())) {
            return;
        }
        byte[] pdu = intent.getByteArrayExtra("data");
        String location = contentLocation(pdu);
        if (location == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("msg_box", 1);
        values.put("m_type", 130);
        values.put("ct_l", location);
        values.put("date", System.currentTimeMillis() / 1000L);
        values.put("read", 0);
        values.put("seen", 0);
        Uri uri = context.getContentResolver().insert(Uri.parse("content://mms/inbox"), values);
        if (uri == null) {
            return;
        }
        Intent service = new Intent(context, TransactionService.class);
        service.putExtra("uri", uri.toString());
        service.putExtra("type", 0);
        context.startService(service);
    }

    /**
     * The content location (header 0x83, a text string) of an m-notification-ind PDU, or null.
     */
    static String contentLocation(byte[] pdu) {
        if (pdu == null) {
            return null;
        }
        for (int i = 0; i < pdu.length - 1; i++) {
            if ((pdu[i] & 0xff) == 0x83) {
                int end = i + 1;
                while (end < pdu.length && pdu[end] != 0) {
                    end++;
                }
                String text = new String(pdu, i + 1, end - i - 1, java.nio.charset.StandardCharsets.US_ASCII);
                if (text.startsWith("http")) {
                    return text;
                }
            }
        }
        return null;
    }
}
