package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.DialogInterface;

class ClientInProgressActivity$5 implements DialogInterface.OnClickListener {
    final ClientInProgressActivity activity;

    ClientInProgressActivity$5(ClientInProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.mLog.log(ClientInProgressActivity.logTag, "StopTransfer Alert Dialog : selected : I Have What I Want");
        ClientInProgressActivity.access$3800(this.activity, false);
        ClientInProgressActivity.access$6400(this.activity, "partial_success", this.activity.calculatedEta);
        ClientInProgressActivity.access$3500(this.activity, 225);
    }
}
