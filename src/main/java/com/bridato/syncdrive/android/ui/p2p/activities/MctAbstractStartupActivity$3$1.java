/*
 * Runnable that carries one progress report from the content scan back to the activity. On run it
 * builds an ExtractionProgress from the captured key and from the current and total values of
 * info, read at run time, and passes it to handleExtractionProgress through the static
 * onExtractionProgress accessor.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import com.minonia.mct.sdk.transfer.ProgressInfo;
import com.minonia.p2p.containers.ExtractionProgress;

    class MctAbstractStartupActivity$3$1
    implements Runnable
    {
        final MctAbstractStartupActivity$3 contentProgress;
        final String key;
        final ProgressInfo info;

        MctAbstractStartupActivity$3$1(MctAbstractStartupActivity$3 contentProgress, String key, ProgressInfo info)
        {
            this.contentProgress = contentProgress;
            this.key = key;
            this.info = info;
        }

        @Override
        public void run()
        {
            ExtractionProgress extractionProgress = new ExtractionProgress(this.key, this.info.getCurrent(), this.info.getTotal());
            MctAbstractStartupActivity.onExtractionProgress(this.contentProgress.activity, extractionProgress);
        }
    }
