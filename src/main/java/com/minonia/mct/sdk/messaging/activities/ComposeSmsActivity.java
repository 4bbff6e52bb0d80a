package com.minonia.mct.sdk.messaging.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;

/**
 * The compose screen a default SMS app must offer (SENDTO sms:/mms:). While this app is the
 * default only for a restore, a message asked for here is sent only once the user confirms it.
 */
public class ComposeSmsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri data = intent != null ? intent.getData() : null;
        String body = intent != null ? intent.getStringExtra(Intent.EXTRA_TEXT) : null;
        if (body == null && intent != null) {
            body = intent.getStringExtra("sms_body");
        }
        if (data != null && body != null) {
            String address = data.getSchemeSpecificPart();
            if (address != null && address.length() > 0) {
                final String to = address;
                final String text = body;
                new AlertDialog.Builder(this)
                        .setTitle(to)
                        .setMessage(text)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SmsManager.getDefault().sendTextMessage(to, null, text, null, null);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        })
                        .show();
                return;
            }
        }
        finish();
    }
}
