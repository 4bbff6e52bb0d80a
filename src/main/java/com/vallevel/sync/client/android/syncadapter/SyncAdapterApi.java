/*
 * Starts this application's sync adapter service through an action built from the package name.
 */
package com.vallevel.sync.client.android.syncadapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.vallevel.app.CoreConfig;

public class SyncAdapterApi
{
	private static final String TAG = "SyncAdapterApi - ";
	protected static final boolean LOCAL_DEBUG = ABSyncAdapter.LOCAL_DEBUG;
	
	/**
	 * Appended to the package name to form the service intent action.
	 */
	public static final String SERVICE_NAME = ".SyncAdapterService";

	/**
	 * Starts the sync adapter service of the current application.
	 * @param context
	 */
	public static void startService(Context context)
	{
		// create the start service intent
		Intent syncService = new Intent(context.getPackageName() + SERVICE_NAME);
		// Restricts the intent to this application's own package.
		syncService.setPackage(context.getPackageName());
		ComponentName name = context.startService(syncService);
		// Context.startService returns null when no matching service exists, otherwise the started
		// or running component.
		if(name == null)
		{
			if(LOCAL_DEBUG) { Log.d(CoreConfig.serviceName, TAG+"startService: service already starting or already started");  }
		}
		else
		{
			if(LOCAL_DEBUG) { Log.w(CoreConfig.serviceName, TAG+"startService: service already starting or already started by "+name.flattenToString());  }
		}
		
	}
}
