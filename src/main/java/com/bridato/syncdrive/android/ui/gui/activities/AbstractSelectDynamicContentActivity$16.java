/*
 * Broadcast receiver that passes every received intent to the activity's handleTransferBroadcast,
 * with no filtering of its own. Which intents arrive depends on how the receiver is registered.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AbstractSelectDynamicContentActivity$16 extends BroadcastReceiver {
    final AbstractSelectDynamicContentActivity activity;

    AbstractSelectDynamicContentActivity$16(AbstractSelectDynamicContentActivity activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        AbstractSelectDynamicContentActivity.handleTransferBroadcast(this.activity, intent);
    }
}
