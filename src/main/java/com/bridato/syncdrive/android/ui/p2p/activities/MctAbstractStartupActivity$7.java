package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.DialogInterface;

    /**
     * "Cancel" of the restore-in-progress dialog: the restore is cancelled off the UI thread.
     */
    class MctAbstractStartupActivity$7
    implements DialogInterface.OnClickListener
    {
        final MctAbstractStartupActivity activity;

        MctAbstractStartupActivity$7(MctAbstractStartupActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            dialog.dismiss();
            new Thread(new MctAbstractStartupActivity$7$1(this)).start();
        }
    }
