/*
 * Broadcast receiver that routes api event intents to the loaded api extensions. It accepts only
 * intents whose action matches, ignoring case, the action DeviceServiceApi builds for
 * "send_api_event", and which carry a non-empty "ApiLauncherClass" extra. Each entry in the
 * launcher's shared apiInstances map whose class name equals that extra, ignoring case, gets the
 * whole intent through onApiEvent. Any exception is logged and dropped.
 */
package com.vallevel.api.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.api.ApiInstanceKey;
import com.vallevel.app.CoreConfig;
import com.vallevel.service.DeviceServiceApi;

import java.util.Iterator;

/**
 * Receiver to listening for api launcher events
 *
 */
class DefaultApiLauncher$APIReceiver extends BroadcastReceiver {

	final DefaultApiLauncher launcher;

	DefaultApiLauncher$APIReceiver(DefaultApiLauncher launcher) {
		this.launcher = launcher;
	}

	@Override
	public void onReceive(Context a_pContext, Intent a_pIntent) {
		if (DefaultApiLauncher.logEnabled)
			Log.i(CoreConfig.serviceName,"DefaultApiLauncher" +" - "+"onReceive");
		
		
		try {
			// A null intent goes to the unknown-action log; a null action throws inside the try
			// and ends in the catch log.
			if (a_pIntent != null && a_pIntent.getAction().equalsIgnoreCase(DeviceServiceApi.getAction(a_pContext, "send_api_event"))) {
				String componentName = a_pIntent.getStringExtra("ApiLauncherClass");
				if (!TextUtils.isEmpty(componentName)) {
					/*
					 * notify api event
					 */
					for (Iterator<ApiInstanceKey> iterator = DefaultApiLauncher.apiInstances.keySet().iterator(); iterator.hasNext();) {
						ApiInstanceKey listKey = iterator.next();
						// The cast comes before the null check, so an entry that does not
						// implement IReceiverEvent throws and ends the loop for all later entries.
						IReceiverEvent instance = (IReceiverEvent) DefaultApiLauncher.apiInstances.get(listKey);
						if (instance != null) {
							// The extra is matched against the full class name, package included.
							if (componentName.compareToIgnoreCase(instance.getClass().getName()) == 0) {
								instance.onApiEvent(a_pIntent);
							}
						}
					}

				} else {
					Log.e(CoreConfig.serviceName,"DefaultApiLauncher" +" - "+"APIReceiver"+" - onReceive empty API_LAUNCHER_CLASS");
				
				}
			} else {
				Log.e(CoreConfig.serviceName,"DefaultApiLauncher" +" - "+"APIReceiver"+" - onReceive unknow action");
			}
		

		} catch (Exception ex) {
			Log.e(CoreConfig.serviceName,"DefaultApiLauncher" +" - "+"onReceiveResult"+" - onReceive ACTION_SEND_API_EVENT ApiException",ex);
		}

	}

}
