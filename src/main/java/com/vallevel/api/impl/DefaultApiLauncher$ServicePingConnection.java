/*
 * Service connection that loads the api extensions named by the remote service when it connects,
 * and stops the api when it disconnects. On connect it fetches class names from the remote
 * IDeviceService and empties the launcher's shared apiInstances map. It then instantiates each
 * non-empty name by reflection, initializes it with the launcher's context and mode, and stores it
 * under its own key. Afterwards it calls startApi, even when the binder, the interface or the list
 * is missing. bind and unbind go through DeviceServiceApi with this object as the callback.
 */
package com.vallevel.api.impl;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.DeviceServiceApi;
import com.vallevel.service.IDeviceService;
import com.vallevel.service.IDeviceService$Stub;

import java.util.List;

/**
 * Connection to the service
 */
class DefaultApiLauncher$ServicePingConnection implements ServiceConnection {

	final DefaultApiLauncher launcher;

	DefaultApiLauncher$ServicePingConnection(DefaultApiLauncher launcher) {
		this.launcher = launcher;
	}

	/**
	 * Method called when the service is connected
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void onServiceConnected(ComponentName className, IBinder service) {
		// The standard AIDL asInterface returns null for a null binder, so this call comes before
		// the null check without harm.
		IDeviceService _remoteServiceInterface = IDeviceService$Stub.asInterface(service);
		
		try {
			if (service != null) {
				if (_remoteServiceInterface != null) {
					
					List<String> lstApiLauncher = _remoteServiceInterface.getApiLauncherClasses();
					// A null or empty list leaves the entries from an earlier connection in the
					// map.
					if (lstApiLauncher != null && lstApiLauncher.size() > 0) {
						// Cleared only once a non-empty list has arrived, so classes from an
						// earlier connection do not linger.
						DefaultApiLauncher.apiInstances.clear();
						for (int index = 0; index < lstApiLauncher.size(); index++) {
							if (DefaultApiLauncher.logEnabled)
								Log.i(CoreConfig.serviceName,"DefaultApiLauncher" +" - "+"onServiceConnected"+" - Api launcher class " + lstApiLauncher.get(index));
							// Empty names are skipped without a log.
							if (!TextUtils.isEmpty(lstApiLauncher.get(index))) {
								try {		
									Class classToInstantiate = Class.forName(lstApiLauncher.get(index));
									
									// This needs an accessible no-argument constructor. A class
									// that is not an IApiInstance throws ClassCastException, which
									// only the outer catch handles, so the remaining names and
									// startApi are skipped.
									IApiInstance instance = (IApiInstance) classToInstantiate.newInstance();
									
									if (instance != null) {
										instance.initialize(launcher.context, launcher.mode);
										// Two classes that report the same key leave only the
										// later one in the map.
										DefaultApiLauncher.apiInstances.put(instance.getApiInstanceKey(), instance);
									}
								} catch (InstantiationException ex) {
									Log.e(CoreConfig.serviceName,"DefaultApiLauncher" +" - "+"onServiceConnected"+" - InstantiationException: " + ex);
								} catch (IllegalAccessException ex) {
									Log.e(CoreConfig.serviceName,"DefaultApiLauncher" +" - "+"onServiceConnected"+" - IllegalAccessException: " + ex);
								} catch (ClassNotFoundException ex) {
									Log.e(CoreConfig.serviceName,"DefaultApiLauncher" +" - "+"onServiceConnected"+" - The class '" + lstApiLauncher.get(index)+"' is not found: " + ex);
								} 
							}
						}
					} else {
						Log.e(CoreConfig.serviceName,"DefaultApiLauncher" +" - "+"onServiceConnected"+" - NO API Launcher defined from service_factory!!!!!!! ");
					}
				} else {
					Log.e(CoreConfig.serviceName,"DefaultApiLauncher" +" - "+"onServiceConnected"+" - _remoteServiceInterface null ");
				}
			} else {
				Log.e(CoreConfig.serviceName,"DefaultApiLauncher" +" - "+"onServiceConnected"+" - service null ");
			}
			
			// Reached only if nothing above threw; the outer catch skips it.
			DefaultApiLauncher.startApi(launcher);
		} catch (Exception ex) {
			Log.e(CoreConfig.serviceName,"DefaultApiLauncher" +" - "+"onServiceConnected"+" - createInstance ",ex);
		}
	}

	/**
	 * Method called when the service is disconnected
	 */
	@Override
	public void onServiceDisconnected(ComponentName className) {
		// stopApi acts only when launcher.bound is false and launcher.stopped is true, which holds
		// after a reconnect.
		DefaultApiLauncher.stopApi(launcher);
	}

	/**
	 * Method to bind the service
	 */
	public final boolean bind() {
		if (DefaultApiLauncher.logEnabled)
			Log.i(CoreConfig.serviceName,"DefaultApiLauncher" +" - "+"bind");
		
		// Returns whatever DeviceServiceApi.bindService reports; the result of the connection
		// arrives later through onServiceConnected.
		return DeviceServiceApi.bindService(launcher.context, this);
	}

	/**
	 * Method to unbind the service
	 */
	public final void unbind() {
		if (DefaultApiLauncher.logEnabled)
			Log.i(CoreConfig.serviceName,"DefaultApiLauncher" +" - "+"unbind");
		
		DeviceServiceApi.unbindService(launcher.context, this);
	}
}
