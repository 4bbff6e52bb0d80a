/*
 * Broadcast receiver that follows connectivity events for the wifi network type and passes each
 * change of state to handlers held by the outer listener. Events are ignored while the device's
 * wifi access point is enabled. Otherwise the new state name is compared with listener.wifiState,
 * ignoring case. Only on a change is a what=1 message carrying the state name sent, first to
 * foremostConHandler if it is set, then to each entry of connectionHandlers. The new state is
 * recorded after that. So a repeated CONNECTED, CONNECTED produces one round of messages.
 */
package com.bridato.syncdrive.android.model.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.bridato.syncdrive.android.model.util.SsidGetter;

import java.util.Iterator;

class WifiConnectionStateListener$1 extends BroadcastReceiver {
    final WifiConnectionStateListener listener;

    WifiConnectionStateListener$1(WifiConnectionStateListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
        if (networkInfo.getTypeName().equalsIgnoreCase("wifi")) {
            // While the access point is on, wifiState is not updated either, so the first event
            // after it turns off is compared with the last state seen before.
            if (SsidGetter.getInstance().isWifiApEnabled(context, listener.log)) {
                return;
            }

            listener.log.debug(
                "application.WifiConnectionStateListener",
                "receive wifi change, current state=%s, old=%s",
                new Object[] { networkInfo.getState(), listener.wifiState });
            // If wifiState is still null, equalsIgnoreCase returns false, so the first wifi event
            // always counts as a change. Going from "CONNECTED" to DISCONNECTED sends messages; a
            // second DISCONNECTED sends none.
            if (!networkInfo.getState().toString().equalsIgnoreCase(listener.wifiState)) {
                listener.log.debug("application.WifiConnectionStateListener",
                    "NEW wifi state= %s", new Object[] { networkInfo.getState() });
                if (listener.foremostConHandler != null) {
                    listener.log.debug("application.WifiConnectionStateListener",
                        "wifi send message to mForemostConHandler");
                    sendStateMessage(listener.foremostConHandler, networkInfo.getState()
                        .toString());
                }

                // The list is raw, so each element is cast to Handler; these handlers are reached
                // after the foremost one.
                Iterator iterator = listener.connectionHandlers.iterator();
                while (iterator.hasNext()) {
                    Object handler = iterator.next();
                    sendStateMessage(((Handler) handler), networkInfo.getState().toString());
                }

                // The state is stored only after every message is queued, so the dispatch above
                // always compares against the previous state.
                listener.wifiState = networkInfo.getState().toString();
            }
        }
    }

    // what = 1 marks a wifi state change
    private static void sendStateMessage(Handler handler, String data) {
        // sendToTarget queues the message on the handler's own looper, so the receiving code runs
        // later on that looper's thread, not inside onReceive.
        Message message = Message.obtain();
        message.what = 1;
        message.obj = data;
        message.setTarget(handler);
        message.sendToTarget();
    }
}
