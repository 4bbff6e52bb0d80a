package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.DialogInterface;

    /**
     * "Resume" of the restore-in-progress dialog: the interrupted restore goes on.
     */
    class MctAbstractStartupActivity$6
    implements DialogInterface.OnClickListener
    {
        final MctAbstractStartupActivity activity;

        MctAbstractStartupActivity$6(MctAbstractStartupActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            dialog.dismiss();
            activity.startRestoreProcess();
        }
    }
