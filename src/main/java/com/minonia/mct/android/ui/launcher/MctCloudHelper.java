package com.minonia.mct.android.ui.launcher;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MctUpdateBroadcast;
import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer;

/**
 * A cloud session: the source scans its content and uploads it to the cloud store, the target
 * reads the uploaded inventory and restores it.
 */
public class MctCloudHelper extends HeadlessMCTHelperRoot {

    protected static String helperName = "MctCloudHelper";

    static final String UPLOAD_SCREEN = "com.bridato.syncdrive.android.ui.cloudfallback.activities.ContentUploadActivity";
    static final String RESTORE_SCREEN = "com.bridato.syncdrive.android.ui.cloudfallback.activities.ContentRestoreActivity";

    public MctCloudHelper(LauncherIntentService service, Context context, Application application,
                          String accessToken, String lcid, String transferType,
                          String pairingString, String transferMode) {
        super(service, context, application, accessToken, lcid, transferType, transferMode);
        initSession(null);
        targetMode = "target".equals(mode);
        startTransfer(MobileContentTransfer.REMOTE_STORAGE_MANAGER_TAG_CLOUD, null, 0, null, null);
        if (service != null && service.intentExtras != null && "show".equals(service.intentExtras.getString("UI_MODE"))) {
            // with screens: the upload or restore screen selects and transfers the content; the
            // old phone's content is scanned first, as the headless session does
            if (!targetMode) {
                MctUpdateBroadcast.sendEvent(appContext, 34);
                mobileContentTransfer.populateInventory(MobileContentTransfer.REMOTE_STORAGE_MANAGER_TAG_P2P, new ContentProgress() { });
                MctUpdateBroadcast.sendEvent(appContext, 6);
            }
            Intent screen = new Intent();
            screen.setClassName(appContext, targetMode ? RESTORE_SCREEN : UPLOAD_SCREEN);
            screen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(screen);
            return;
        }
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
