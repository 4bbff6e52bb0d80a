/*
 * Runnable that syncs, one at a time, each declared database whose id is listed in dbIds, and
 * broadcasts a sync event with code 26 and the returned pending count for each.
 */
package com.vallevel.service.sync;

import android.content.Intent;

import com.vallevel.service.DeviceServiceApi;

class SyncManager$2 implements Runnable{
	final SyncManager manager;
	final int[] dbIds;
	
	SyncManager$2(SyncManager manager, int[] dbIds){
		this.manager =  manager;
		this.dbIds = dbIds;
	}
	
	public void run()
	{
		int[] allDbIds = manager.getDeclaredDbIds();
		int pendingCount;
		
		if (allDbIds != null && allDbIds.length > 0)
		{
			for (int dbid : allDbIds)
			{
				if (manager._bThreadPendingCountStop)
				{
					break;
				}
				
				for (int databaseid : this.dbIds)
				{
					if (dbid == databaseid)
					{
						pendingCount = manager.launchSingleDatabaseSync(dbid);
					
						// Checked again after the sync so that a stop skips this database's
						// broadcast; this break leaves only the inner loop, and the outer check
						// then ends the run.
						if (manager._bThreadPendingCountStop)
						{
							break;
						}
						
						//Send API SyncEvent here 
						DeviceServiceApi.sendBroadcast(manager._context, "send_api_event", 
								new Intent().putExtra("ApiLauncherClass", manager._apiLauncherClass)
								.putExtra("sync_event", new TSyncEvent(26,
										dbid, null, pendingCount, 0L, 0L, 0L, 0, 0)));
					}
				}
			}
		}
	}	
}
