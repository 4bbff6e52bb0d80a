/*
 * Holds a log tag and a log field; the constructor sets nothing.
 */
package com.minonia.syncdrive.android.nab;

import com.minonia.util.Log;

public class NabImportManager {
    static final String TAG = NabImportManager.class.getSimpleName();
    Log log;

    public NabImportManager() {
    }
}
