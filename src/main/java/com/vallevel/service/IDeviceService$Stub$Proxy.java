package com.vallevel.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Client side of the IDeviceService binder, for callers in another process.
 */
public class IDeviceService$Stub$Proxy implements IDeviceService {

    private static final String DESCRIPTOR = "com.vallevel.service.IDeviceService";

    private final IBinder remote;

    IDeviceService$Stub$Proxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public List<String> getApiLauncherClasses() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(IDeviceService$Stub.TRANSACTION_getApiLauncherClasses, data, reply, 0);
            reply.readException();
            List<String> result = new ArrayList<String>();
            reply.readList(result, getClass().getClassLoader());
            return result;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
