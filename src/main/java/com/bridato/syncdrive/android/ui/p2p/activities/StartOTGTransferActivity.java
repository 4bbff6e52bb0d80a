/*
 * Broadcasts the OTG server-start action when created, then finishes as soon as it is resumed.
 * Back presses are ignored in the meantime.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.Intent;
import android.os.Bundle;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivity;
import com.minonia.mct.sdk.MCTBroadcastManager;

public class StartOTGTransferActivity extends BaseActivity {
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.W);
        Intent serverStartIntent = new Intent("com.bridato.syncdrive.android.ui.otg.SERVER_START_TRANSFER");
        MCTBroadcastManager.getInstance(this);
        MCTBroadcastManager.sendBroadcast(serverStartIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        finish(); // Never stay on this screen.
    }

    @Override
    public void onBackPressed() {
        // do not do anything
    }
}
