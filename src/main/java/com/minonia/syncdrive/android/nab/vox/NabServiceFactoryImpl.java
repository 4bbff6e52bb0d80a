package com.minonia.syncdrive.android.nab.vox;

import android.content.Context;

import com.minonia.syncdrive.android.nab.NabServiceFactory;
import com.minonia.syncdrive.android.nab.api.NabServiceApi;
import com.minonia.util.Log;

import javax.inject.Inject;

/** Makes NAB services over the device-service SDK; they share one SdkAccess. */
public class NabServiceFactoryImpl implements NabServiceFactory {

    private final Context context;
    private final Log log;
    private SdkAccess sdkAccess;

    @Inject
    public NabServiceFactoryImpl(Context context, Log log) {
        this.context = context;
        this.log = log;
    }

    @Override
    public synchronized NabServiceApi create() {
        if (sdkAccess == null) {
            sdkAccess = new SdkAccess(context, log);
        }
        return new NabServiceApiImpl(context, log, sdkAccess);
    }
}
