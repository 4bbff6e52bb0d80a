/*
 * Fetches source-device information over the activity's transfer session and stores it in the
 * static sourceInfo field shared by all activity instances. The response is treated as a JSON
 * string. It is logged both to the activity's logger and through appendLog, then parsed into a
 * SourceInfo.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import com.minonia.p2p.events.SourceInfo;

import org.json.JSONObject;

class ContentTransferBaseActivity$12 implements Runnable {
    final ContentTransferBaseActivity activity;

    ContentTransferBaseActivity$12(ContentTransferBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // Starts as an empty SourceInfo. That empty object is what gets stored if there is no
            // session, the reply is null or empty, or the request or JSON parsing throws.
            SourceInfo info = new SourceInfo();
            try {
                if (this.activity.transferSession != null) {
                    this.activity.mLog.log(ContentTransferBaseActivity.LOG_TAG, "downloadSourceInfo: SOURCE-INFO-DATA: (retrieving)");
                    // Passes 2000 to requestSourceInfo and blocks this runnable until the session
                    // answers.
                    String siJSONString = this.activity.transferSession.requestSourceInfo(2000);
                    if (siJSONString == null || siJSONString.isEmpty()) {
                        this.activity.mLog.log(ContentTransferBaseActivity.LOG_TAG, "downloadSourceInfo: SOURCE-INFO-DATA: siJSONString is empty or null!: ");
                        this.activity.appendLog("downloadSourceInfo: SOURCE-INFO-DATA: siJSONString is empty or null");
                    } else {
                        this.activity.mLog.log(ContentTransferBaseActivity.LOG_TAG, "downloadSourceInfo: SOURCE-INFO-DATA: %s", siJSONString);
                        this.activity.appendLog("downloadSourceInfo: SOURCE-INFO-DATA=" + siJSONString);
                        info = new SourceInfo(new JSONObject(siJSONString));
                    }
                }
            } catch (Exception e) {
                this.activity.mLog.log(ContentTransferBaseActivity.LOG_TAG, "ERROR (exception1), downloadSourceInfo()", e);
                e.printStackTrace();
            }
            // Runs after the inner try, so sourceInfo is always replaced, even when the fetch
            // failed. In that case it holds the empty default rather than a stale earlier value.
            ContentTransferBaseActivity.sourceInfo = info;
        } catch (Exception e2) {
            this.activity.mLog.log(ContentTransferBaseActivity.LOG_TAG, "downloadSourceInfo: SOURCE-INFO-DATA: siJSONString is empty or null!: ");
            e2.printStackTrace();
        }
    }
}
