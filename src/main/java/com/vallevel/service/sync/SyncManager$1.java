/*
 * Runnable that calls the manager's launchSync with the captured parameter and logs any Throwable
 * it throws instead of letting it escape run.
 */
package com.vallevel.service.sync;

import android.util.Log;

import com.vallevel.app.CoreConfig;

class SyncManager$1 implements Runnable{
	final SyncManager manager;
	final TSyncParam param;
	
	SyncManager$1(SyncManager manager, TSyncParam param){
		this.manager = manager;
		this.param = param;

	}

	public void run()
	{
		try
		{
			manager.launchSync(this.param);
		}
		catch(Throwable tr)
		{
        	Log.e(CoreConfig.serviceName, "SyncManager - startSyncIfPossible Runnable - Throwable " + tr.getMessage(), tr);
		}
	}
}
