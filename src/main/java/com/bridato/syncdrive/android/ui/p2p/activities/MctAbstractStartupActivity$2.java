/*
 * Runs the content scan that fills the transfer inventory, then moves the startup flow on.
 * onPreExecute stamps the activity's contentScanStartTime. doInBackground asks
 * mMobileContentTransfer.populateInventory for the "p2p" inventory, passing a progress object from
 * createContentProgress. onPostExecute reads the result as an ItemCollection: a non-null inventory
 * leads to launchQrCodeGenerator, and null shows a toast and exits the application. The activity
 * field must be set before execute, since every callback dereferences it.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.widget.Toast;

import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.minonia.p2p.containers.ItemCollection;

    class MctAbstractStartupActivity$2 extends AsyncTask
    {
        MctAbstractStartupActivity activity;

        protected MctAbstractStartupActivity$2()
        {
            super(null);
        }

        @Override
        protected final void onPreExecute()
        {
            activity.contentScanStartTime = System.currentTimeMillis();
            log.d(MctAbstractStartupActivity.TAG, "CONTENT-SCAN: Content scanning is about to start");
        }

        @Override
        protected final void onPostExecute(Object aResult)
        {
            ItemCollection invItms = (ItemCollection)aResult;
            activity.scanInProgress.set(false);
            log.i(MctAbstractStartupActivity.TAG, "CONTENT-SCAN: PostExecute: invItms=%d", new Object[]{
                Integer.valueOf(invItms == null ? -1 : invItms.getTotalCount())
            });
            activity.contentScanEndTime = System.currentTimeMillis();
            // The scan time is stored in whole seconds, truncated by integer division: a start at
            // 1000 ms and a read at 4500 ms store 3. It uses a fresh clock read, while the log
            // below uses contentScanEndTime in milliseconds.
            activity.mDataCollectionWrapper.getCollection().getFunctionalDuration().putInt("content_scanning_time", (int)((System.currentTimeMillis() - activity.contentScanStartTime) / 1000L));
            if (invItms != null)
                activity.launchQrCodeGenerator();
            else
            {
                log.e(MctAbstractStartupActivity.TAG, "ERROR: can't populate inventory");
                Toast.makeText(activity, R.string.fP, Toast.LENGTH_LONG).show();
                SyncDrive.exitApplication(activity.getApplicationContext());
            }
            log.d(MctAbstractStartupActivity.TAG, "CONTENT-SCAN: Content scanning is Finished, t: %d ms", new Object[] { Long.valueOf(activity.contentScanEndTime - activity.contentScanStartTime) });
        }

        @Override
        protected final Object doInBackground(Object[] aParams)
        {
            log.d(MctAbstractStartupActivity.TAG, "CONTENT-SCAN: Content scanning is Starting");
            return activity.mMobileContentTransfer.populateInventory("p2p", MctAbstractStartupActivity.createContentProgress(activity));
        }
    }
