package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.minonia.p2p.containers.ExtractionProgress;

    /**
     * Receives ACTION_EXTRACTION_PROGRESS and hands its "progress" extra to the activity's handler
     * (message 1234).
     */
    class MctAbstractStartupActivity$8
    extends BroadcastReceiver
    {
        final MctAbstractStartupActivity activity;

        MctAbstractStartupActivity$8(MctAbstractStartupActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (activity.handler == null) {
                return;
            }
            Bundle data = new Bundle();
            data.putSerializable("progress", (ExtractionProgress) intent.getSerializableExtra("progress"));
            Message msg = activity.handler.obtainMessage(1234);
            msg.setData(data);
            activity.handler.sendMessage(msg);
        }
    }
