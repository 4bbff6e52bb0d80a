package com.minonia.mct.android.ui.launcher;

import android.app.Application;
import android.content.Context;

import com.minonia.p2p.containers.FileShareContent;

/**
 * A file share session: this phone serves the shared files (it is the source) and reports the
 * server's port.
 */
public class FileShareHelper extends HeadlessMCTHelperRoot {

    protected static String helperName = "FileShareHelper";

    public FileShareHelper(LauncherIntentService service, Context context, Application application,
                           String accessToken, String lcid, String transferType,
                           String pairingString, String transferMode, String downloadDir) {
        super(service, context, application, accessToken, lcid, transferType, transferMode);
        initSession(downloadDir);
        FileShareContent.getInstance().setFileShareMode(true);
        startServer();
    }
}
