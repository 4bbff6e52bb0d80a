/*
 * Base for api extensions that receive service start and stop events and pass them on to their own
 * observers. A stop is relayed to the registered observers first, and only then does the
 * subclass's release run; a start is only relayed. Registration and unregistration reject a null
 * observer with ApiException(INVALID_PARAMETER) and otherwise go to a ServiceObserverList, which
 * also replays a start to observers that register late.
 */
package com.vallevel.api.impl;

import android.content.Context;
import android.util.Log;

import com.vallevel.api.ApiException;
import com.vallevel.api.sync.launcher.ServiceObserver;
import com.vallevel.app.CoreConfig;

/**
 * Base class for implementation of API extension features
 */
public abstract class BAbstractApiInstance implements IApiInstance, ServiceObserver {
	
	private static final boolean logEnabled = DefaultApiLauncher.logEnabled;
	
	/**
	 * Application context
	 */
	public Context context;
	
	/**
	 * Service observers container
	 */
	public ServiceObserverList serviceObservers = new ServiceObserverList();
	
	/**
	 * Default constructor
	 */
	public BAbstractApiInstance(){
		if (logEnabled)
			Log.i(CoreConfig.serviceName,"BAbstractApiInstance" +" - "+"BAbstractApiInstance");
	}
		
	/**
	 * Release memory of instance
	 */
	protected abstract void release();
	
	
	@Override
	public void onServiceStopped() {
		if (logEnabled)
			Log.i(CoreConfig.serviceName,"BAbstractApiInstance" +" - "+"onServiceStopped");
		// release runs only after every registered observer has been told of the stop.
		serviceObservers.notifyStopped();
		release();
	}
	
	@Override
	public void onServiceStarted() {
		if (logEnabled)
			Log.i(CoreConfig.serviceName,"BAbstractApiInstance" +" - "+"onServiceStarted");
		serviceObservers.notifyStarted();
	}


	/**
	 * Method to register the observer of the instance
	 */
	
	public void registerServiceObserver(ServiceObserver a_pServiceObserver) throws ApiException {
		if (logEnabled)
			Log.i(CoreConfig.serviceName,"BAbstractApiInstance" +" - "+"registerServiceObserver");
		if (a_pServiceObserver != null) {
			// If the list is already marked started, the new observer gets onServiceStarted at
			// once.
			serviceObservers.addServiceObserver(a_pServiceObserver);
		} else {
			throw new ApiException(ApiException.INVALID_PARAMETER);
		}
	}

	/**
	 * Method to unregister the observer of the instance
	 */
	public void unregisterServiceObserver(ServiceObserver a_pServiceObserver) throws ApiException {
		if (logEnabled)
			Log.i(CoreConfig.serviceName,"BAbstractApiInstance" +" - "+"unregisterServiceObserver");
		if (a_pServiceObserver != null) {
			// Removing an observer that is not registered only logs; nothing is thrown.
			serviceObservers.removeServiceObserver(a_pServiceObserver);
		} else {
			throw new ApiException(ApiException.INVALID_PARAMETER);
		}
	} 
}
