package com.bridato.syncdrive.android.ui.p2p.activities;

import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.mct.sdk.transfer.ProgressInfo;

    /**
     * Progress of the content scan: each category's progress is handed to the activity on the UI
     * thread.
     */
    class MctAbstractStartupActivity$3
    implements ContentProgress
    {
        final MctAbstractStartupActivity activity;

        MctAbstractStartupActivity$3(MctAbstractStartupActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onCategoryProgress(String key, ProgressInfo info)
        {
            if (info != null) {
                activity.runOnUiThread(new MctAbstractStartupActivity$3$1(this, key, info));
            }
        }
    }
