/*
 * Watches phone-state and service-state broadcasts and tracks two flags. One records whether a
 * call is in progress. The other, a roaming flag, is true only when the upload queue allows
 * roaming and the network is roaming. listen takes the starting values and registers through
 * MCTBroadcastManager; onReceive posts CALL or ROAMING with the new value only when a flag
 * changes, and isRoaming returns the stored combined flag.
 */
package com.bridato.syncdrive.android.model.util.listeners;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.bridato.syncdrive.android.model.transport.UploadQueueState;
import com.minonia.mct.sdk.MCTBroadcastManager;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class TelephonyState extends AbstractStateReceiver
{
    public enum Command {CALL, ROAMING}

    private final Context context;

    private final TelephonyManager telephonyManager;
    private final UploadQueueState uploadQueueState;

    /**
     * Both flags stay false until listen runs with a non-null TelephonyManager.
     */
    private boolean calling;
    private boolean roaming;

    @Inject
    public TelephonyState(Context context,
                          Log log,
                          TelephonyManager telephonyManager,
                          UploadQueueState uploadQueueState) {

        super(log);
        log.logDebug("cloud.util.listeners.TelephonyState", "TelephonyState()");
        this.context = context;
        this.telephonyManager = telephonyManager;
        this.uploadQueueState = uploadQueueState;

    }

    public final void listen() {

        log.logDebug("cloud.util.listeners.TelephonyState", "listen()");

        if (telephonyManager != null) {

            // Any state other than idle counts as calling, that is, ringing or off-hook.
            calling = telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;

        }

        if (telephonyManager != null)
            this.roaming = isRoamingUploadAllowed(telephonyManager.isNetworkRoaming());

        IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction("android.intent.action.SERVICE_STATE");

        MCTBroadcastManager.getInstance(context).registerReceiver(this, filter);

    }

    /**
     * Combines the upload queue's roaming setting with the network roaming flag.
     * @param isNetworkRoaming - whether the network is roaming
     * @return true only if both are true
     */
    private boolean isRoamingUploadAllowed(boolean isNetworkRoaming) {
        return uploadQueueState.isRoamingAllowed() && isNetworkRoaming;
    }

    public final void forget() {

        log.logDebug("cloud.util.listeners.TelephonyState", "forget()");
        MCTBroadcastManager.getInstance(context).unregisterReceiver(this);

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        log.logDebug("cloud.util.listeners.TelephonyState", "> onReceive(%s)", action);

        // With a null TelephonyManager, every broadcast does nothing beyond logging.
        if (telephonyManager != null && action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {

            // Same rule as in listen. The flag and the notification change only on a transition,
            // so a broadcast that repeats the current state posts nothing.
            boolean newCallState = telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;

            if (newCallState != calling) {

                log.logDebug("cloud.util.listeners.TelephonyState", "mCalling = %b-->%b", calling, newCallState);
                calling = newCallState;
                notifyListeners(Command.CALL, newCallState);

            }

        } else if (telephonyManager != null && "android.intent.action.SERVICE_STATE".equals(action)) {

            // Recomputed from both inputs on each service-state broadcast. A change in the upload
            // queue's roaming setting is therefore picked up only here or in listen.
            boolean newRoamingState = isRoamingUploadAllowed(telephonyManager.isNetworkRoaming());
            boolean newNetworkRoaming = newRoamingState != roaming;

            if (newNetworkRoaming) {

                roaming = newRoamingState;
                notifyListeners(Command.ROAMING, newRoamingState);

            }

        }

        log.logDebug("cloud.util.listeners.TelephonyState", "< onReceive()");

    }

    /**
     * Returns the combined flag, not the raw network state: network roaming with roaming not
     * allowed by the upload queue gives false.
     */
    public final boolean isRoaming() {

        return roaming;

    }

    @Override
    protected final void sendCurrentState(StateListener l) {
    }

    @Override
    protected final void handleCommand(StateListener l, Object cmd, Object data) {

        if (data != null) {

            boolean value = (boolean) data;

            switch ((Command) cmd) {

                case CALL:
                    break;

                case ROAMING:
                    break;

            }

        }

    }

}
