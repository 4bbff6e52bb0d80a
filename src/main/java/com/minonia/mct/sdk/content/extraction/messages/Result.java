package com.minonia.mct.sdk.content.extraction.messages;

import android.content.Context;

import com.minonia.mct.sdk.content.transfer.TransferConstants;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;

import java.io.File;

/**
 * The full result of the import to local storage.
 */
public class Result implements TransferConstants {

    private final File callLogsFile;
    private final File smsFile;
    private final File mmsFile;
    private final File settingsFile;
    private File attachmentDir;
    private File extraFile;

    /**
     * The simple constructor to use to hold import results.
     */
    public Result(String callLogsFile, String smsFile, String mmsFile, String settingsFile) {
        // These are only paths; no file is created or checked here.
        this.callLogsFile = new File(callLogsFile);
        this.smsFile = new File(smsFile);
        this.mmsFile = new File(mmsFile);
        this.settingsFile = new File(settingsFile);
    }


    /**
     * Puts the results in the cache directory of the given context.
     */
    public Result(Context context) {
        // All four files sit directly in the app cache directory, which the system may clear.
        this(context.getCacheDir() + File.separator + RemoteStorageManager.CALL_LOGS_FILE,
                context.getCacheDir() + File.separator + RemoteStorageManager.SMS_FILE,
                context.getCacheDir() + File.separator + RemoteStorageManager.MMS_FILE,
                context.getCacheDir() + File.separator + RemoteStorageManager.SETTINGS_FILE);
    }


    /**
     * Category strings must match exactly and case-sensitively. Anything else, including null,
     * throws UnsupportedOperationException.
     */
    public final File fileFor(String category) {
        if ("calllogs.sync".equals(category)) {
            return callLogsFile;
        } else if ("sms.sync".equals(category)) {
            return smsFile;
        } else if ("mms.sync".equals(category)) {
            return mmsFile;
        } else if ("settings.sync".equals(category)) {
            return settingsFile;
        } else {
            throw new UnsupportedOperationException("Unsupported file type");
        }
    }


    /**
     * Null until setAttachmentDir is called. The mms import leaves attachment tokens unchanged
     * while it is null.
     */
    public final File getAttachmentDir() {
        return attachmentDir;
    }


    public final void setAttachmentDir(File dir) {
        attachmentDir = dir;
    }

    public final void setExtraFile(File file) {
        extraFile = file;
    }

    public final File getExtraFile() {
        return extraFile;
    }
}
