package com.vallevel.service.observer;

import android.net.Uri;
import android.util.Log;

import com.vallevel.app.CoreConfig;

/**
 * One-shot thread started by launchWithDelay. It waits out the change count, notifies the manager
 * once, then clears pending so the next change starts a new thread.
 */
class BAbstractContentObserver$MyThread extends Thread
{

    Uri uri = null;
    public BAbstractContentObserver$MyThread(BAbstractContentObserver a_parent, Uri uri) {
        super();
        this.owner = a_parent;
        this.uri = uri;
    }

    @Override
    public void run()
    {
        if (BAbstractContentObserver.LOCAL_DEBUG)
            Log.i(CoreConfig.serviceName, "BAbstractContentObserver - launchWithDelay.run, we wait for check, cptSyncAuto = "+owner.changeCount);

        // launchWithDelay may raise changeCount during a sleep, which adds another interval.
        while(owner.changeCount>0)
        {
            try {
                if (BAbstractContentObserver.LOCAL_DEBUG)
                    Log.i(CoreConfig.serviceName, "BAbstractContentObserver - launchWithDelay.run, we wait for ms: "+owner.checkInterval);

                Thread.sleep(owner.checkInterval);

            } catch (Exception e) {
                Log.e(CoreConfig.serviceName, "BAbstractContentObserver - launchWithDelay.run: exception"+e);
            }

            // Decremented even after an interrupted sleep, so an interruption shortens the wait by
            // one step.
            owner.changeCount--;

            if (BAbstractContentObserver.LOCAL_DEBUG)
                Log.i(CoreConfig.serviceName, "BAbstractContentObserver - launchWithDelay.run, cptSyncAuto = "+owner.changeCount);
        }

        try {
            // Listener exceptions are caught so that pending is still reset below.
            if(owner.manager!=null)
                owner.manager.notifyContentChanged(owner.changedType, uri, null);
        }catch (Exception e){
            Log.e(CoreConfig.serviceName, "BAbstractContentObserver - launchWithDelay.run: onContentChangedNotification exception"+e);
        }

        // Cleared last; until this point further changes only raise the count.
        owner.pending = false;
        owner.thread = null;
    }

    final BAbstractContentObserver owner;
}
