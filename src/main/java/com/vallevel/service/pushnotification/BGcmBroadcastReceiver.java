package com.vallevel.service.pushnotification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the GCM messages (com.google.android.c2dm.intent.RECEIVE) and hands them to the
 * GCMIntentService under a wake lock, which the service releases when done.
 */
public class BGcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setComponent(new ComponentName(context.getPackageName(), GCMIntentService.class.getName()));
        startWakefulService(context, service);
        if (isOrderedBroadcast()) {
            setResultCode(android.app.Activity.RESULT_OK);
        }
    }
}
