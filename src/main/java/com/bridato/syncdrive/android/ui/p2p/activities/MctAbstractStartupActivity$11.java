package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.DialogInterface;

    /**
     * OK of the trial-expired dialog: the trial is over, so the app closes.
     */
    class MctAbstractStartupActivity$11
    implements DialogInterface.OnClickListener
    {
        final MctAbstractStartupActivity activity;

        MctAbstractStartupActivity$11(MctAbstractStartupActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            dialog.dismiss();
            activity.doExitApp();
            activity.finish();
        }
    }
