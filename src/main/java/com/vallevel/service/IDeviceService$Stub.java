/*
 * Receives Binder calls for IDeviceService. asInterface returns the in-process object when the
 * descriptor matches, and otherwise wraps the remote binder in a proxy. onTransact unpacks the
 * single supported call and writes its list reply.
 */
package com.vallevel.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder stub of the IDeviceService interface.
 */
public abstract class IDeviceService$Stub extends Binder implements IDeviceService {

    private static final String DESCRIPTOR = "com.vallevel.service.IDeviceService";

    static final int TRANSACTION_getApiLauncherClasses = (IBinder.FIRST_CALL_TRANSACTION + 0);

    public IDeviceService$Stub() {
        // Registers this object under the descriptor so that queryLocalInterface finds it for
        // callers in the same process.
        attachInterface(this, DESCRIPTOR);
    }

    public static IDeviceService asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }

        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

        if (iin != null && iin instanceof IDeviceService) {
            return (IDeviceService) iin;
        }

        return new IDeviceService$Stub$Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

        switch (code) {

        case INTERFACE_TRANSACTION: {
            reply.writeString(DESCRIPTOR);
            return true;
        }

        case TRANSACTION_getApiLauncherClasses: {
            // Rejects parcels written for a different interface before the subclass's
            // getApiLauncherClasses is called.
            data.enforceInterface(DESCRIPTOR);
            List<String> list = getApiLauncherClasses();
            // The no-exception header must precede the list, in the order the proxy reads the
            // reply.
            reply.writeNoException();
            reply.writeList(list);
            return true;
        }

        default: { // must be last
            return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
