package com.vallevel.service.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.BAbstractServiceComponent;
import com.vallevel.service.IServiceManager;
import com.vallevel.service.ServiceParserConfig;
import com.vallevel.service.ShareObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Component that follows the network connection and tells its listeners when it comes, goes or
 * changes type. Changes arrive as the command service.NetworkManager.COMMAND_CONNECTIVITY (from the
 * boot receiver) or through the connectivity broadcast registered while the component lives.
 */
public class NetworkManager extends BAbstractServiceComponent {

    private static final String TAG = "NetworkManager - ";
    public static final String NETWORK_SHARE_OBJECT = "NetworkShareObject";
    public static final String COMMAND_CONNECTIVITY = "service.NetworkManager.COMMAND_CONNECTIVITY";
    /** The type given while no network is connected. */
    public static final int NO_NETWORK = -1;

    /** Told of the network changes. */
    public interface NetworkEventListener {
        void networkConnected(int networkType);

        void networkSwitch(int oldNetworkType, int currentNetworkType);

        void networkDisConnected(int networkType);
    }

    /** Where listeners of the network register; also answers whether a network is connected. */
    public interface INetworkEventRegister {
        void registerNetworkEventListener(NetworkEventListener listener);

        void unregisterNetworkEventListener(NetworkEventListener listener);

        boolean isConnected();

        /** Reads the network state again and tells the listeners of any change. */
        void checkReachability();
    }

    private final List<NetworkEventListener> listeners = new ArrayList<NetworkEventListener>();
    private int currentType = NO_NETWORK;
    private ShareObject shareObject;
    private BroadcastReceiver receiver;

    private class NetworkShareObject extends ShareObject implements INetworkEventRegister {
        NetworkShareObject() {
            super(NETWORK_SHARE_OBJECT, NetworkManager.this);
        }

        @Override
        public void registerNetworkEventListener(NetworkEventListener listener) {
            synchronized (listeners) {
                if (listener != null && !listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }

        @Override
        public void unregisterNetworkEventListener(NetworkEventListener listener) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }

        @Override
        public boolean isConnected() {
            return currentType != NO_NETWORK;
        }

        @Override
        public void checkReachability() {
            update();
        }
    }

    @Override
    public void onCreate(IServiceManager serviceManager, ServiceParserConfig.TServiceParameters parameters,
            Map<String, ShareObject> shareObjects) {
        super.onCreate(serviceManager, parameters, shareObjects);
        currentType = readType();
        shareObject = new NetworkShareObject();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                update();
            }
        };
        try {
            getContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (RuntimeException e) {
            Log.e(CoreConfig.serviceName, TAG + "registerReceiver", e);
            receiver = null;
        }
    }

    @Override
    public void onNewCommand(Intent command) {
        if (COMMAND_CONNECTIVITY.equals(command.getStringExtra("com.vallevel.service.command"))) {
            update();
        }
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            try {
                getContext().unregisterReceiver(receiver);
            } catch (RuntimeException e) {
                Log.e(CoreConfig.serviceName, TAG + "unregisterReceiver", e);
            }
            receiver = null;
        }
        synchronized (listeners) {
            listeners.clear();
        }
    }

    @Override
    public boolean backGroundRequired() {
        return false;
    }

    @Override
    public ShareObject getShareObject() {
        return shareObject;
    }

    private int readType() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected() ? info.getType() : NO_NETWORK;
    }

    /** Compares the network with the last one seen and tells the listeners of a change. */
    final void update() {
        int old = currentType;
        int now = readType();
        if (old == now) {
            return;
        }
        currentType = now;
        List<NetworkEventListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<NetworkEventListener>(listeners);
        }
        if (CoreConfig.DEBUG) {
            Log.d(CoreConfig.serviceName, TAG + "network " + old + " -> " + now);
        }
        for (NetworkEventListener listener : copy) {
            if (now == NO_NETWORK) {
                listener.networkDisConnected(old);
            } else if (old == NO_NETWORK) {
                listener.networkConnected(now);
            } else {
                listener.networkSwitch(old, now);
            }
        }
    }
}
