/*
 * For connectivity events of the wifi type, this receiver computes an int status with
 * WifiConnectionStateListener.getWifiStatus. When that status differs from listener.wifiStatus, it
 * sends a message whose what field is the status, first to foremostWifiStatusHandler if it is set,
 * then to every wifiStatusHandlers entry, and then stores the status. Unlike the other two
 * receivers, it does not check whether the access point is enabled.
 */
package com.bridato.syncdrive.android.model.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import java.util.Iterator;

class WifiConnectionStateListener$3 extends BroadcastReceiver {
    final WifiConnectionStateListener listener;

    WifiConnectionStateListener$3(WifiConnectionStateListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (((NetworkInfo) intent.getParcelableExtra("networkInfo")).getTypeName().equalsIgnoreCase("wifi")) {
            int status = WifiConnectionStateListener.getWifiStatus(context);
            // The comparison is on ints, so only a different status value triggers a dispatch; the
            // same status reported twice sends nothing.
            if (status != listener.wifiStatus) {
                if (listener.foremostWifiStatusHandler != null) {
                    sendWhatMessage(listener.foremostWifiStatusHandler, status);
                }

                Iterator iterator = listener.wifiStatusHandlers.iterator();
                while (iterator.hasNext()) {
                    Object handler = iterator.next();
                    sendWhatMessage(((Handler) handler), status);
                }

                listener.wifiStatus = status;
            }
        }
    }

    private static void sendWhatMessage(Handler handler, int what) {
        Message message = Message.obtain();
        // Here what holds the status itself rather than a fixed tag, and obj stays null.
        message.what = what;
        message.setTarget(handler);
        message.sendToTarget();
    }
}
