/*
 * Success callback for one publish: it logs the message, stores the published NearbyMessage as the
 * manager's local message, persists it to the DB, and then subscribes so the peer's messages are
 * received.
 */
package com.minonia.mct.sdk.nearby;

import com.google.android.gms.nearby.messages.Message;
import com.google.android.gms.tasks.OnSuccessListener;

class NearbyMsgManager$3 implements OnSuccessListener {

    final NearbyMsgManager manager;
    final Message message;
    final NearbyMessage nearbyMessage;

    NearbyMsgManager$3(NearbyMsgManager manager, Message message, NearbyMessage nearbyMessage) {
        this.manager = manager;
        this.message = message;
        this.nearbyMessage = nearbyMessage;
    }

    @Override
    public final void onSuccess(Object obj) {
        this.manager.log.debug("NearbyMsgManager", "...successfully published: %s", this.message.toString());
        this.manager.setLocalMessage(this.nearbyMessage);
        // Reads back through getLocalMessage, which returns the instance set on the previous line
        // unless another thread replaced it in between.
        this.manager.db.putMessageRecord(this.manager.getLocalMessage());
        // Runs after every successful publish, so with the 5-second timer the subscription is
        // repeated on each tick that succeeds.
        this.manager.subscribe();
    }
}
