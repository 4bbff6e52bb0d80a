package com.minonia.mct.android.ui.launcher;

import android.app.Application;
import android.content.Context;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MctUpdateBroadcast;
import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer;

/**
 * A cloud session: the source scans its content and uploads it to the cloud store, the target
 * reads the uploaded inventory and restores it.
 */
public class MctCloudHelper extends HeadlessMCTHelperRoot {

    protected static String helperName = "MctCloudHelper";

    public MctCloudHelper(LauncherIntentService service, Context context, Application application,
                          String accessToken, String lcid, String transferType,
                          String pairingString, String transferMode) {
        super(service, context, application, accessToken, lcid, transferType, transferMode);
        initSession(null);
        targetMode = "target".equals(mode);
        startTransfer(MobileContentTransfer.REMOTE_STORAGE_MANAGER_TAG_CLOUD, null, 0, null, null);
        ContentProgress progress = new ContentProgress() { };
        if (targetMode) {
            mobileContentTransfer.fetchItemCollection(MobileContentTransfer.REMOTE_STORAGE_MANAGER_TAG_CLOUD, progress);
        } else {
            MctUpdateBroadcast.sendEvent(appContext, 34);
            mobileContentTransfer.populateInventory(MobileContentTransfer.REMOTE_STORAGE_MANAGER_TAG_P2P, progress);
            MctUpdateBroadcast.sendEvent(appContext, 6);
            beginTransfer(false);
        }
        finishPairing(MobileContentTransfer.REMOTE_STORAGE_MANAGER_TAG_CLOUD);
    }
}
