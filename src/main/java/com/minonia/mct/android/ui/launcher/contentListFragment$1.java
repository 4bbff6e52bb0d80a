package com.minonia.mct.android.ui.launcher;

import android.content.Intent;
import android.view.View;

import com.minonia.mct.sdk.MCTBroadcastManager;

/**
 * The cancel button: sends the cancel-transfer command (COMMAND_ID 4) and closes the screen.
 */
class contentListFragment$1 implements View.OnClickListener {
    final contentListFragment fragment;

    contentListFragment$1(contentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.log.logDebug("contentListFragment", "onBtnCancel()");
        Intent cmd = new Intent("com.minonia.mct.transferCommand");
        cmd.putExtra("COMMAND_ID", 4);
        MCTBroadcastManager.getInstance(this.fragment.context);
        MCTBroadcastManager.sendBroadcast(cmd);
        if (this.fragment.getActivity() != null) {
            this.fragment.getActivity().finish();
        }
    }
}
