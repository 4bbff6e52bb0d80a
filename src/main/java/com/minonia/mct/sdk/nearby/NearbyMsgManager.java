/*
 * Coordinates nearby-message exchange with one peer, keeping a local and a remote NearbyMessage
 * that are both seeded from the DB at construction. startPublishing sets the activity and starts a
 * timer that publishes the local message every 5 seconds; each successful publish stores the
 * message and subscribes again. subscribeForMessages subscribes directly, and one shared listener
 * accepts newer remote messages. LOCK serializes changes to the activity and timer, and stopAll
 * cancels the timer and unsubscribes the listener.
 */
package com.minonia.mct.sdk.nearby;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.messages.MessageListener;
import com.google.android.gms.nearby.messages.PublishOptions;
import com.google.android.gms.nearby.messages.Strategy;
import com.google.android.gms.nearby.messages.SubscribeOptions;
import com.minonia.mct.sdk.content.transfer.db.DB;
import com.minonia.util.Log;

import java.util.Timer;
import java.util.concurrent.TimeUnit;

public class NearbyMsgManager {
    private static final Object LOCK = new Object();
    /**
     * Publish and subscribe share this strategy; messages live 13 seconds, longer than the
     * 5-second republish interval, so the message stays visible between ticks.
     */
    private static final Strategy STRATEGY = new Strategy.Builder().setDiscoveryMode(3).setTtlSeconds(13).build();
    Activity activity;
    DB db;
    private boolean encryptionEnabled = false;
    private Context context;
    /**
     * Package-private so the timer task and callbacks read it directly; replaced after each
     * successful publish.
     */
    NearbyMessage localMessage;
    Log log;
    PublishOptions publishOptions;
    /**
     * Replaced by the listener when a message with a newer counter arrives.
     */
    private NearbyMessage remoteMessage;
    private Timer timer;
    private MessageListener messageListener;
    private SubscribeOptions subscribeOptions;

    public NearbyMsgManager(Log log, Context context, DB db) {
        this.log = log;
        this.context = context;
        this.db = db;
        this.publishOptions = new PublishOptions.Builder().setStrategy(STRATEGY).setCallback(new NearbyMsgManager$9(this)).build();
        this.subscribeOptions = new SubscribeOptions.Builder().setStrategy(STRATEGY).setCallback(new NearbyMsgManager$10(this)).build();
        this.localMessage = new NearbyMessage("local");
        // Each message loads the DB row for its origin, so counters carry over between instances;
        // with no row the local counter stays 0.
        this.localMessage.loadFromDb(this.db);
        this.remoteMessage = new NearbyMessage("remote");
        this.remoteMessage.loadFromDb(this.db);
    }

    public final void setEncryptionKey(String key) {
        this.localMessage.setEncryptionKey(key);
        this.remoteMessage.setEncryptionKey(key);
        this.encryptionEnabled = false;
    }

    // Encryption is not implemented yet; the bytes are passed through unchanged.
    final byte[] encrypt(byte[] bytes) {
        if (!this.encryptionEnabled) {
            this.log.debug("NearbyMsgManager", "encryption is not enabled yet");
        }
        return bytes;
    }

    public final void startPublishing(Activity activity) {
        this.log.debug("NearbyMsgManager", "startPublishMessages(%s)", activity);
        synchronized (LOCK) {
            this.activity = activity;
            this.log.info("NearbyMsgManager", "immediately launch timer task with interval=%d sec", Integer.valueOf(5));
            // An earlier timer is cancelled first, so calling this twice leaves only one
            // publishing timer running.
            cancelTimer();
            this.timer = new Timer("NearbyMsgManager_Timer");
            // A delay of 0 publishes at once, then every 5000 ms at a fixed rate.
            this.timer.scheduleAtFixedRate(new NearbyMsgManager$1(this), 0, TimeUnit.SECONDS.toMillis(5));
        }
    }

    private void cancelTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    public final void stopAll() {
        // Cancelling the timer first stops further publish ticks, and with them the resubscribe
        // that each successful publish triggers.
        cancelTimer();
        synchronized (LOCK) {
            this.log.debug("NearbyMsgManager", "unsubscribe (real) from msgs for activity=%s", this.activity);
            // Unsubscribing needs both the activity and a listener; if either is missing, no
            // listener was registered through this manager.
            if (!(this.activity == null || this.messageListener == null)) {
                Nearby.getMessagesClient(this.activity).unsubscribe(this.messageListener).addOnSuccessListener(new NearbyMsgManager$8(this)).addOnFailureListener(new NearbyMsgManager$7(this));
            }
        }
        // Cleared so the next subscribe builds a fresh listener.
        this.messageListener = null;
    }

    public final void subscribeForMessages(Activity activity) {
        this.log.debug("NearbyMsgManager", "subscribeForMessages(%s)", activity);
        synchronized (LOCK) {
            this.activity = activity;
            subscribe();
        }
    }

    /**
     * Creates one listener on first use and reuses it, so unsubscribe in stopAll removes the same
     * instance that was subscribed.
     */
    private MessageListener getMessageListener() {
        if (this.messageListener == null) {
            this.messageListener = new NearbyMsgManager$4(this);
        }
        return this.messageListener;
    }

    /**
     * Called under LOCK from subscribeForMessages and without it from the publish success
     * callback; activity must already be set.
     */
    final void subscribe() {
        this.log.debug("NearbyMsgManager", "real subscribe(%s)", this.activity);
        Nearby.getMessagesClient(this.activity).subscribe(getMessageListener(), this.subscribeOptions).addOnSuccessListener(new NearbyMsgManager$6(this)).addOnFailureListener(new NearbyMsgManager$5(this));
    }

    public final void unsubscribeStub(Activity activity) {
        this.log.debug("NearbyMsgManager", "unsubscribe (dummy) from msgs for activity=%s", activity);
    }

    /**
     * The setters lock this instance rather than LOCK, while the getters read without locking.
     */
    public final synchronized void setLocalMessage(NearbyMessage nearbyMessage) {
        this.localMessage = nearbyMessage;
    }

    public final NearbyMessage getLocalMessage() {
        return this.localMessage;
    }

    public final synchronized void setRemoteMessage(NearbyMessage nearbyMessage) {
        this.remoteMessage = nearbyMessage;
    }

    public final NearbyMessage getRemoteMessage() {
        return this.remoteMessage;
    }
}
