package com.vallevel.service.observer;

import android.content.Context;
import android.net.Uri;
import android.provider.CallLog;
import android.util.Log;

import com.vallevel.app.CoreConfig;

import java.util.Map;

/**
 * Watches the call log provider and reports changes as CALLLOG.
 */
public class CallLogObserver extends BAbstractContentObserver {

	@Override
	public void onCreate(Context a_context, Map<String, String> a_parameters) {
		if(LOCAL_DEBUG)
			Log.i(CoreConfig.serviceName, "CallLogObserver - onCreate");

		// Runs first so the base class stores the context and the delay settings.
		super.onCreate(a_context, a_parameters);

		uris = new Uri[1];
		uris[0] = CallLog.Calls.CONTENT_URI;
		changedType = DataObserversManager.NotificationContentChanged.CALLLOG;
	}

}
