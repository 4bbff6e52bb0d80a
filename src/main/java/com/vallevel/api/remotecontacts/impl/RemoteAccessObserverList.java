/*
 * Observer list for the remote-access API: it adapts the untyped AbstractObserverList callback to
 * RemoteAccessObserver.onStateChanged by casting the state and map it receives.
 */
package com.vallevel.api.remotecontacts.impl;

import android.util.Log;

import com.vallevel.api.impl.AbstractObserverList;
import com.vallevel.api.remoteaccess.RemoteAccessObserver;
import com.vallevel.api.remoteaccess.RemoteAccessState;
import com.vallevel.app.CoreConfig;

import java.util.Map;

public class RemoteAccessObserverList extends AbstractObserverList
{
	private static final boolean debug = DefaultRemoteAccess.debug;

	public RemoteAccessObserverList() {
		super();
		// do nothing
	}

	/**
	 * An observer of another type is logged and skipped; the state cast is unchecked, so state
	 * must be a RemoteAccessState or null.
	 */
	@Override
	public final void notifyObserver(Object observer, Object state, Map<?, Object> map) {
		// get the observer of RemoteAccess class, if any
		if(observer instanceof RemoteAccessObserver)
		{
			((RemoteAccessObserver)observer).onStateChanged((RemoteAccessState)state, (Map)map);
		}
		else
		{
			Log.e(CoreConfig.serviceName, "RemoteAccessObserverList - notify - The observer is not of the good class.");
		}
	}
}
