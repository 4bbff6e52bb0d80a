package com.minonia.mct.sdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface;
import com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface$Stub;

/**
 * The binding to TransferService: hands its TransferServiceRemoteInterface to the listener.
 */
public class TransferConnection implements ServiceConnection {
    private final Mct mct;
    private final ServiceConnectionListener listener;
    private TransferServiceRemoteInterface service;

    public TransferConnection(Mct mct, ServiceConnectionListener listener) {
        this.mct = mct;
        this.listener = listener;
    }

    public final TransferServiceRemoteInterface getService() {
        return service;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = TransferServiceRemoteInterface$Stub.asInterface(binder);
        mct.getLog().debug("MCTSDK", "TransferService connected");
        if (listener != null) {
            listener.onServiceConnected(service);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
        if (listener != null) {
            listener.onServiceDisconnected();
        }
    }
}
