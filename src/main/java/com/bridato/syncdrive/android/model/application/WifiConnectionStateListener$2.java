/*
 * The mobile counterpart of the wifi receiver: for connectivity events of the "mobile" type, it
 * forwards state changes as what=0 messages to the listener's handlers and tracks the last state
 * in listener.mobileState. As with wifi, events are ignored while the wifi access point is
 * enabled, and messages go out only when the state name changes, ignoring case. One difference:
 * foremostConHandler is skipped when the previous mobile state was SUSPENDED, while every
 * connectionHandlers entry still gets the message. mobileState is updated after dispatch in both
 * cases.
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

class WifiConnectionStateListener$2 extends BroadcastReceiver {
    final WifiConnectionStateListener listener;

    WifiConnectionStateListener$2(WifiConnectionStateListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
        if (networkInfo.getTypeName().equalsIgnoreCase("mobile")) {
            // Skipping here leaves mobileState untouched, so a change that happens while the
            // access point is on shows up on the first event after it turns off.
            if (SsidGetter.getInstance().isWifiApEnabled(context, listener.log)) {
                return;
            }

            listener.log.debug(
                "application.WifiConnectionStateListener",
                "receive mobile change, current state=%s, old=%s",
                new Object[] { networkInfo.getState(), listener.mobileState });
            if (!networkInfo.getState().toString().equalsIgnoreCase(listener.mobileState)) {
                listener.log.debug("application.WifiConnectionStateListener",
                    "NEW mobile state= %s", new Object[] { networkInfo.getState() });
                if (listener.foremostConHandler != null) {
                    // The check uses the previous state, not the new one. For example, with
                    // mobileState "SUSPENDED" and a new state of CONNECTED, the foremost handler
                    // gets nothing, the connectionHandlers get "CONNECTED", and mobileState
                    // becomes "CONNECTED", so the next change reaches the foremost handler again.
                    if (!NetworkInfo.State.SUSPENDED.toString().equalsIgnoreCase(listener.mobileState)) {
                        listener.log.debug("application.WifiConnectionStateListener",
                            "mobile send message to mForemostConHandler");
                        sendStateMessage(listener.foremostConHandler, networkInfo.getState()
                            .toString());
                    } else {
                        listener.log.debug(
                            "application.WifiConnectionStateListener",
                            "mobile send message to mForemostConHandler - CANCELLED because prevState was: %s",
                            new Object[] { listener.mobileState });
                    }
                }

                // These handlers are not affected by the SUSPENDED rule above and receive every
                // mobile state change.
                Iterator iterator = listener.connectionHandlers.iterator();
                while (iterator.hasNext()) {
                    Object handler = iterator.next();
                    sendStateMessage(((Handler) handler), networkInfo.getState().toString());
                }

                // The state is recorded after dispatch, so both the change check and the SUSPENDED
                // check above use the state from before this event.
                listener.mobileState = networkInfo.getState().toString();
            }
        }
    }

    // what = 0 marks a mobile state change
    private static void sendStateMessage(Handler handler, String data) {
        // The payload is the state name in obj, so a receiving handler tells mobile from wifi by
        // what and reads the state from obj.
        Message message = Message.obtain();
        message.what = 0;
        message.obj = data;
        message.setTarget(handler);
        message.sendToTarget();
    }
}
