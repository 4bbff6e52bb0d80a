/*
 * Registers and unregisters a UserDirectoryObserver on the user directory taken from SdkAccess.
 * Both methods log and return when the directory is null, and both log a UserDirectoryException
 * instead of throwing it.
 */
package com.minonia.syncdrive.android.nab.vox;

import com.vallevel.api.userdirectory.UserDirectoryException;
import com.vallevel.api.userdirectory.UserDirectoryObserver;
import com.minonia.util.Log;

public class CoreServiceListener {
    /** Class Tag, used for log . */
    private static final String TAG = CoreServiceListener.class.getSimpleName();

    private Log log = null;

    private SdkAccess sdkAccess = null;

    public CoreServiceListener(Log aLog, SdkAccess manager) {
        log = aLog;
        sdkAccess = manager;
    }

    public final void register(final UserDirectoryObserver observer) {
        log.debug(TAG, "register");
        try {
            if (sdkAccess.getUserDirectory() == null) {
                log.debug(TAG, "register invalid getUserDirectory");
                return;
            }
            sdkAccess.getUserDirectory().registerObserver(observer);
        } catch (UserDirectoryException ude) {
            log.debug(TAG, "register", ude);
        } catch (Exception e) {
            log.debug(TAG, "register - NullPointerException", e);
        }
    }

    public final void unregister(final UserDirectoryObserver observer) {
        log.debug(TAG, "unregister");
        try {
            if (sdkAccess.getUserDirectory() == null) {
                log.debug(TAG, "unregister invalid getUserDirectory");
                return;
            }
            // Unlike register, this method catches only UserDirectoryException, so any other
            // exception reaches the caller.
            sdkAccess.getUserDirectory().unregisterObserver(observer);
        } catch (UserDirectoryException e) {
            log.debug(TAG, "unregister", e);
        }
    }
}
