/*
 * Listener for incoming nearby messages. Each found payload goes through the manager's encrypt
 * step and is parsed as JSON into a NearbyMessage. It replaces the stored remote message only if
 * its counter is newer, and accepted messages are persisted to the DB. onLost only logs.
 */
package com.minonia.mct.sdk.nearby;

import com.google.android.gms.nearby.messages.Message;
import com.google.android.gms.nearby.messages.MessageListener;

import org.json.JSONObject;

class NearbyMsgManager$4 extends MessageListener {

    final NearbyMsgManager manager;

    NearbyMsgManager$4(NearbyMsgManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onFound(Message message) {
        try {
            byte[] byteBuff = manager.encrypt(message.getContent());
            // Decoded with the platform default charset, matching the plain getBytes() used on the
            // sending side.
            String rawStr = new String(byteBuff);
            manager.log.debug("NearbyMsgManager", "onFound() message=%s", rawStr);

            JSONObject jsonObject = new JSONObject(rawStr);
            NearbyMessage nearbyMessage = new NearbyMessage(jsonObject);
            int currCounter = manager.getRemoteMessage().getInt("CT_MESSAGE_COUNTER");
            int newCounter = nearbyMessage.getInt("CT_MESSAGE_COUNTER");
            // Stale check: with a stored counter of 5, an incoming 5 or 3 is dropped and 6 is
            // accepted; an incoming 0 always passes, so a peer whose counter restarted is taken up
            // again.
            if (currCounter >= newCounter && newCounter != 0) {
                manager.log.debug("NearbyMsgManager", "currentCounter=%d >= newCounter=%d", Integer.valueOf(currCounter), Integer.valueOf(newCounter));
                return;
            }

            manager.setRemoteMessage(nearbyMessage);
            manager.db.putMessageRecord(manager.getRemoteMessage());
            manager.log.debug("NearbyMsgManager", "currentIncomingMsg=%s", manager.getRemoteMessage().toString());

        } catch (Exception e) {
            // Malformed JSON lands here and leaves the stored remote message unchanged.
            manager.log.error("NearbyMsgManager", "onFound():", e);
        }
    }

    @Override
    public final void onLost(Message message) {
        manager.log.debug("NearbyMsgManager", "onLost() [encrypted] message...");
    }
}
