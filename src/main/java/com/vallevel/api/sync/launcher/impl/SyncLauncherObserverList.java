/*
 * Observer list that hands each sync notification to a SyncObserver, logging an error for other
 * observer types and, in debug builds, a warning for null.
 */
package com.vallevel.api.sync.launcher.impl;

import android.util.Log;

import com.vallevel.api.impl.AbstractObserverList;
import com.vallevel.api.sync.launcher.SyncObserver;
import com.vallevel.api.sync.launcher.SyncState;
import com.vallevel.app.CoreConfig;

import java.util.Map;

public class SyncLauncherObserverList extends AbstractObserverList
{
	private final static boolean debugEnabled = BAbstractSyncLauncherImpl.isDebuggable;

	@Override
	public final void notifyObserver(Object observer, Object arg, final Map<? extends Object, Object> bundle)
	{
		if (observer != null)
		{
			// arg must be a SyncState or null, otherwise the cast below throws ClassCastException.
			if (observer instanceof SyncObserver)
			{
				((SyncObserver) observer).onSyncState((SyncState)arg, (Map)bundle);
			}
			else
			{
				Log.e(CoreConfig.serviceName, "SyncLauncherObserverList - notify - The observer is not of the good class.");
			}
		}
		else
		{
			if (CoreConfig.DEBUG)
			{
				Log.w(CoreConfig.serviceName, "SyncLauncherObserverList - notify - The observer is null.");
			}
		}
	}
}
