package com.minonia.mct.sdk.messaging.services;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;

/**
 * Sends the quick replies to calls (RESPOND_VIA_MESSAGE) that a default SMS app must handle.
 */
public class NoConfirmationSendService extends IntentService {

    public NoConfirmationSendService() {
        super("NoConfirmationSendService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !"android.intent.action.RESPOND_VIA_MESSAGE".equals(intent.getAction())) {
            return;
        }
        Uri data = intent.getData();
        String body = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (data == null || body == null || body.length() == 0) {
            return;
        }
        String address = data.getSchemeSpecificPart();
        for (String recipient : address.split("[,;]")) {
            if (recipient.trim().length() > 0) {
                SmsManager.getDefault().sendTextMessage(recipient.trim(), null, body, null, null);
            }
        }
    }
}
