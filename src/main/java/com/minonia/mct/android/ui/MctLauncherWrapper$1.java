/*
 * Runnable that MctLauncherWrapper starts on a new thread for each status update whose name has
 * changed. On the first code-6 update it notifies the inventory callback, using the wrapper's
 * inventoryNotified flag as shared state. On code 2 it unregisters the wrapper's status receiver
 * and drops it.
 */
package com.minonia.mct.android.ui;

import com.minonia.mct.sdk.MCTBroadcastManager;

class MctLauncherWrapper$1 implements Runnable
{
    MctLauncherWrapper$1(MctLauncherWrapper wrap, int i)
    {
        statusCode = i;
        wrapper = wrap;
    }

    @Override
    public void run()
    {
        // Codes 22 and 26 end the chain with no action here; only code 6 reaches the inventory
        // check.
        if(statusCode == 22);
        else
        if(statusCode == 26);
        else
        if(statusCode == 6)
            if(!wrapper.inventoryNotified)
            {
                // The flag is set before the callback runs, so later code-6 updates skip it;
                // nothing shown here resets it.
                wrapper.inventoryNotified = true;
                if(wrapper.inventoryRetrievedCallback != null) wrapper.inventoryRetrievedCallback.onInventoryRetrieved();
            }
        // status 2: the service stopped, so the status receiver is released
        if(wrapper.statusUpdateReceiver != null && statusCode == 2)
        {
            MCTBroadcastManager.getInstance(MctLauncherWrapper.context).unregisterReceiver(wrapper.statusUpdateReceiver);
            // Nulling the field prevents a second unregister on a repeat code 2 and makes the next
            // start build a fresh receiver.
            wrapper.statusUpdateReceiver = null;
        }
    }

    final MctLauncherWrapper wrapper;
    final int statusCode;
}
