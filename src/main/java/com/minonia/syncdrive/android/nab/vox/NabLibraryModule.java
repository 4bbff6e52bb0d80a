package com.minonia.syncdrive.android.nab.vox;

import android.content.Context;

import com.minonia.syncdrive.android.nab.NabServiceFactory;
import com.minonia.util.Log;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/** Provides the NAB service factory over the device-service SDK. */
@Module(injects = NabServiceFactory.class, library = true, complete = false)
public class NabLibraryModule {

    @Provides
    @Singleton
    NabServiceFactory provideNabServiceFactory(Context context, Log log) {
        return new NabServiceFactoryImpl(context, log);
    }
}
