/*
 * Tracks which network type is active and tells ConnectivityState.Listener objects when that
 * changes. listen records the current type and registers for connectivity-change broadcasts
 * through MCTBroadcastManager; forget unregisters. onReceive compares each broadcast's active
 * network with lastNetworkType and posts CONNECTED with the new type, or DISCONNECTED. A listener
 * added later receives the last recorded state through sendCurrentState, so that state is only
 * meaningful after listen has run.
 */
package com.bridato.syncdrive.android.model.util.listeners;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.minonia.mct.sdk.MCTBroadcastManager;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ConnectivityState extends AbstractStateReceiver
{
    public static enum Command {CONNECTED, DISCONNECTED}

    public interface Listener extends StateListener {
        void onConnected(int activeNetworkType);

        void onDisconnected();
    }

    private final Context context;

    private final ConnectivityManager connectivityManager;

    /**
     * -1 means no connected network. It stays -1 until listen or a broadcast finds a connected
     * network, so listeners added before that are told they are disconnected.
     */
    private int lastNetworkType = -1;

    @Inject
    public ConnectivityState(Context context,
                             Log log,
                             ConnectivityManager connectivityManager) {

        super(log);
        log.logDebug("cloud.util.listeners.ConnectivityState", "ConnectivityState()");
        this.context = context;
        this.connectivityManager = connectivityManager;

    }

    /**
     * Reading the active network before registering lets the first broadcast compare against the
     * real starting type. A null or unconnected network leaves the previous value in place.
     */
    public final void listen() {

        log.logDebug("cloud.util.listeners.ConnectivityState", "listen()");

        // Remember the active network type when we start listening
        if (connectivityManager != null) {

            NetworkInfo info = connectivityManager.getActiveNetworkInfo();

            if (info != null && info.isConnected())
                lastNetworkType = info.getType();

        }

        MCTBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

    }

    public final void forget() {

        log.logDebug("cloud.util.listeners.ConnectivityState", "forget()");
        MCTBroadcastManager.getInstance(context).unregisterReceiver(this);

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        log.logDebug("cloud.util.listeners.ConnectivityState", "> onReceive(%s)", action);

        if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {

            // From API 14 on the active network is queried directly, older versions read it from the intent
            android.net.NetworkInfo networkInfo;

            // Either source can give null or a not-connected network; the check below then asks
            // ConnectivityManager once more before deciding.
            if (Build.VERSION.SDK_INT >= 14) {

                networkInfo = connectivityManager.getActiveNetworkInfo();

            } else {

                networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

            }

            if (networkInfo == null)
                log.logDebug("cloud.util.listeners.ConnectivityState", "0, networkInfo==null");
            else
                log.logDebug("cloud.util.listeners.ConnectivityState", "0, networkInfo.type=%d, networkInfo.state=%s", networkInfo.getType(), networkInfo.getState());

            if (networkInfo == null || !networkInfo.isConnected()) {

                networkInfo = connectivityManager.getActiveNetworkInfo();

                if (networkInfo == null)
                    log.logDebug("cloud.util.listeners.ConnectivityState", "1, networkInfo==null");
                else
                    log.logDebug("cloud.util.listeners.ConnectivityState", "1, networkInfo.type=%d, networkInfo.state=%s", networkInfo.getType(), networkInfo.getState());

            }

            if (networkInfo != null && networkInfo.isConnected()) {

                int activeNetworkType = networkInfo.getType();
                log.logDebug("cloud.util.listeners.ConnectivityState", "activeNetworkType=%d", activeNetworkType);

                // CONNECTED is sent only when the type differs from the last one. Wi-Fi (type 1)
                // to mobile (type 0) notifies, while repeated broadcasts for the same Wi-Fi
                // connection do not.
                if (lastNetworkType != activeNetworkType) {

                    log.logDebug("cloud.util.listeners.ConnectivityState", "network change: %d-->%d", lastNetworkType, activeNetworkType);
                    lastNetworkType = activeNetworkType;
                    notifyListeners(Command.CONNECTED, activeNetworkType);

                }

            } else {

                // DISCONNECTED is sent on every such broadcast, even when lastNetworkType is
                // already -1, so listeners can receive it several times in a row.
                log.logDebug("cloud.util.listeners.ConnectivityState", "network change: %d--> -1", lastNetworkType);
                lastNetworkType = -1;
                notifyListeners(Command.DISCONNECTED, null);

            }

        }

        log.logDebug("cloud.util.listeners.ConnectivityState", "< onReceive()");

    }

    @Override
    protected final void sendCurrentState(StateListener l) {

        // Any negative value counts as disconnected; otherwise the stored type is passed on.
        if (lastNetworkType < 0)
            ((Listener) l).onDisconnected();
        else
            ((Listener) l).onConnected(lastNetworkType);

    }

    @Override
    protected final void handleCommand(StateListener l, Object cmd, Object data) {

        // cmd must be a Command and, for CONNECTED, data a boxed Integer, or the casts throw
        // ClassCastException. CONNECTED with null data calls nothing.
        switch ((Command) cmd) {

            case CONNECTED:
                if (data != null) {
                    int activeNetworkType = (int) data;
                    ((Listener)l).onConnected(activeNetworkType);
                }
                break;

            case DISCONNECTED:
                ((Listener) l).onDisconnected();
                break;

            default:
                break;

        }

    }

}
