package com.minonia.syncdrive.android.nab;

import com.minonia.syncdrive.android.nab.api.NabServiceApi;

/** Makes a NAB service instance. */
public interface NabServiceFactory {

    NabServiceApi create();
}
