/*
 * Observer list for ServiceObserver callbacks that remembers whether the service was last reported
 * started. notifyStarted and notifyStopped set that flag and then push the matching enum state,
 * with null params, through the base notifyObservers. The base class calls notifyObserver for each
 * entry, which casts the entry and dispatches to onServiceStarted or onServiceStopped. An observer
 * added while the flag is set is told of the start at once, so it does not wait for the next
 * notifyStarted.
 */
package com.vallevel.api.impl;

import android.util.Log;

import com.vallevel.api.sync.launcher.ServiceObserver;
import com.vallevel.app.CoreConfig;

import java.util.Map;

/**
 * ServiceObserverList class
 */

public class ServiceObserverList extends AbstractObserverList {
	
	private static final boolean logEnabled = DefaultApiLauncher.logEnabled;
	
	/**
	 * Flag indicating state 
	 */
	public boolean started = false;
	
	
	/**
	 * Method to register an observer
	 * @param a_pServiceObserver
	 */
	public final void addServiceObserver(ServiceObserver a_pServiceObserver) {
		if (logEnabled)
			Log.i(CoreConfig.serviceName,"ServiceObserverList" +" - "+"addServiceObserver");
		if (a_pServiceObserver != null) {
			
				// During a notification pass this only queues the observer, but the call below
				// still fires at once. An observer that is already registered is not added again,
				// yet it still receives onServiceStarted a second time.
				addObserver(a_pServiceObserver);

				if (started) {
					a_pServiceObserver.onServiceStarted();
				}
			
		}
	}

	/**
	 * Method to unregister an observer
	 * @param a_pServiceObserver
	 */
	public final void removeServiceObserver(ServiceObserver a_pServiceObserver) {
		if (logEnabled)
			Log.i(CoreConfig.serviceName,"ServiceObserverList" +" - "+"removeServiceObserver");
		if (a_pServiceObserver != null) {
			removeObserver(a_pServiceObserver);
		}
	}
	
	/**
	 * Notify observer for SERVICE_STATE_STARTED
	 */
	public final void notifyStarted(){
		if (logEnabled)
			Log.i(CoreConfig.serviceName,"ServiceObserverList" +" - "+"notifyStarted");
		// Set before the pass, so observers added from inside a callback get the immediate start
		// replay.
		started = true;
		// Passing null params means the base class never re-sends this state after a pass.
		notifyObservers(ServiceObserverList$ServiceState.SERVICE_STATE_STARTED, null);
	}
	
	/**
	 * Notify observer for SERVICE_STATE_STOPPED
	 */
	public final void notifyStopped(){
		if (logEnabled)
			Log.i(CoreConfig.serviceName,"ServiceObserverList" +" - "+"notifyStopped");
		started = false;
		notifyObservers(ServiceObserverList$ServiceState.SERVICE_STATE_STOPPED, null);
	}
	
	@Override
	public final void notifyObserver(Object a_Observer, Object a_State, Map<? extends Object, Object> a_Params) {
		if (a_Observer != null) {
			if (a_Observer instanceof ServiceObserver) {
				if (a_State != null) {
					// A state that is not this enum throws ClassCastException, which the base
					// class catches per observer and logs.
					switch ((ServiceObserverList$ServiceState) a_State) {
					case SERVICE_STATE_STARTED:
						((ServiceObserver) a_Observer).onServiceStarted();
						break;
					case SERVICE_STATE_STOPPED:
						((ServiceObserver) a_Observer).onServiceStopped();
						break;
					}
				} else {
					Log.e(CoreConfig.serviceName,"ServiceObserverList" +" - "+"notify"+" - The a_State is valid.");
				}
			} else {
				Log.e(CoreConfig.serviceName,"ServiceObserverList" +" - "+"notify"+" - The observer is not of the good class.");
			}
		} else{
			// A null entry is skipped and logged only when CoreConfig.DEBUG is on.
			if (CoreConfig.DEBUG)
				Log.w(CoreConfig.serviceName,"ServiceObserverList" +" - "+"notify"+" - The observer is null.");
		}
	}
	
	
}
