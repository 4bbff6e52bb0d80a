package com.vallevel.api.impl;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.vallevel.api.ApiException;
import com.vallevel.api.ApiInstance;
import com.vallevel.api.ApiInstanceKey;
import com.vallevel.api.sync.launcher.ServiceObserver;
import com.vallevel.api.sync.launcher.SyncException;
import com.vallevel.app.CoreConfig;
import com.vallevel.service.DeviceServiceApi;
import com.vallevel.service.impl.BAbstractDatabaseComponent;
import com.vallevel.sync.client.android.syncadapter.SyncAdapterApi;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The default api launcher. It's used to :
 * <ul>
 * 	<li>Open an api instance</li>
 * 	<li>Close an api instance</li>
 * 	<li>Load default and create instances of api extensions</li>
 * </ul>
 */
public class DefaultApiLauncher implements ApiInstance {

	protected static final boolean logEnabled = false;

	/**
	 * One launcher is shared by every caller. openInstance creates it once and counts the calls in
	 * instanceCount, and stopApi resets both.
	 */
	static DefaultApiLauncher instance = null;

	static int instanceCount = 0;

	/**
	 * Extensions loaded in onServiceConnected, keyed by their own ApiInstanceKey. A new map is
	 * made by each constructor and cleared by stopApi.
	 */
	static Map<ApiInstanceKey, IApiInstance> apiInstances = null;

	/**
	 * Value handed to each api extension when it is initialized
	 */
	int mode;

	/**
	 * application context
	 */
	Context context;

	/**
	 * boolean that is true once the connection to the service has been requested
	 */ 
	boolean stopped = false;

	/**
	 * indicates when the observers are started
	 */
	boolean observersStarted = false;

	/**
	 * true until the first connection to the service is requested
	 */
	boolean bound = false;

	/**
	 * Receiver of the results sent by the service
	 */
	private DefaultApiLauncher$MyResultReceiver resultReceiver = null;
	
	/**
	 * Receiver to listening for api launcher events
	 */
	DefaultApiLauncher$APIReceiver apiReceiver = null;
	
	/**
	 * boolean indicate if the api receiver is registered
	 */
	boolean apiReceiverRegistered = false;

	/**
	 * ServicePingConnection
	 */
	DefaultApiLauncher$ServicePingConnection serviceConnection = null;

	/**
	 * Observers of the service state
	 */
	protected ServiceObserverList serviceObservers = new ServiceObserverList();


	/**
	 * Private constructor of the api launcher
	 * @param a_pContext application context
	 * @param mode user mode
	 */
	private DefaultApiLauncher(Context a_pContext, int mode) throws ApiException {
		if (logEnabled)
			Log.i(CoreConfig.serviceName,"DefaultApiLauncher" +" - "+"DefaultApiLauncher");
			
		context = a_pContext;
		bound = true;
		this.mode = mode;
		apiInstances = new HashMap<ApiInstanceKey, IApiInstance>();
		// stopped is still false here, so the connection and result receiver are always created.
		if (!stopped) {
			serviceConnection = new DefaultApiLauncher$ServicePingConnection(this);
			// Service results are handled through the main looper, so the state changes they cause
			// happen on the main thread.
			resultReceiver = new DefaultApiLauncher$MyResultReceiver(this, new Handler(context.getMainLooper()));
		}
	}

	/*
	 * Public method
	 */
	/**
	 * Method to open an instance of the api
	 */
	public static ApiInstance openInstance(Context a_pContext, int serviceFactoryResId, int accountResId) throws ApiException {
		if (logEnabled)
			Log.i(CoreConfig.serviceName,"DefaultApiLauncher" +" - "+"openInstance");
		if (a_pContext == null) {
			throw new ApiException(ApiException.INVALID_PARAMETER);
		}
		// getApplicationContext may return null; the caller's context is used instead when the
		// launcher is first created.
		Context appContext = a_pContext.getApplicationContext();
		if (instance == null) {
			if (appContext == null) {
				appContext = a_pContext;
			}
			instance = new DefaultApiLauncher(appContext, accountResId);
			BAbstractDatabaseComponent.initProviderAuthorities(a_pContext);
		}
		// Every open must be matched by a closeInstance for the service to be told the UI exited.
		instanceCount++;
		if (logEnabled)
			Log.i(CoreConfig.serviceName,"DefaultApiLauncher" +" - "+"startService"+" - _iCountInstance " + instanceCount);
		
		// Called on every open, not just the first, with the shared receiver so results reach this
		// launcher.
		DeviceServiceApi.startService(appContext, serviceFactoryResId, accountResId,instance.resultReceiver);
		SyncAdapterApi.startService(appContext);
		return instance;
	}
	
	/**
	 * Method to close an instance of the api
	 */
	public static void closeInstance(Context a_pContext, boolean a_bKeepServiceRunning) throws ApiException, SyncException {
		if (logEnabled)
			Log.i(CoreConfig.serviceName,"DefaultApiLauncher" +" - "+"closeInstance"+" - a_bKeepServiceRunning " + a_bKeepServiceRunning);
		
		if (instance == null) {
			throw new ApiException(ApiException.INVALID_INSTANCE);
		}

		if (a_pContext == null) {
			throw new ApiException(ApiException.INVALID_PARAMETER);
		}

		// Example: open twice, close once, and the count is 1, so onExitUI is not sent. The count
		// can go below 0 after extra closes, and <= 0 still triggers it.
		instanceCount--;
		if (logEnabled)
			Log.i(CoreConfig.serviceName,"DefaultApiLauncher" +" - "+"closeInstance"+" - _iCountInstance " + instanceCount);

		if (!a_bKeepServiceRunning && instanceCount <= 0) {
			DeviceServiceApi.onExitUI(a_pContext.getApplicationContext(), instance.resultReceiver);
		}
	}

	/**
	 * Method to get instance of api extension
	 */
	public static Object getInstance(ApiInstanceKey a_ApiInstanceKey) throws ApiException {
		if (logEnabled)
			Log.i(CoreConfig.serviceName,"DefaultApiLauncher" +" -  "+"getInstance: a_ApiInstanceKey" + a_ApiInstanceKey);
			

		Object genericObject = null;
		// The API key returns the launcher itself. Any other key must already be loaded from the
		// service, or ApiException(1) is thrown.
		if (a_ApiInstanceKey == ApiInstanceKey.API) {
			genericObject = getDefaultInstance();
		} else {
			if (apiInstances == null) {
				Log.e(CoreConfig.serviceName,"DefaultApiLauncher" +" -  "+"getInstance: _listApiLauncherInstance NULL");
			
				throw new ApiException(ApiException.INVALID_INSTANCE);
			}
			if (!apiInstances.containsKey(a_ApiInstanceKey)) {
				Log.e(CoreConfig.serviceName,"DefaultApiLauncher" +" -  "+"getInstance: _listApiLauncherInstance a_ApiInstanceKey not present a_ApiInstanceKey " + a_ApiInstanceKey);
			
				throw new ApiException(ApiException.INVALID_INSTANCE);
			}
			genericObject = apiInstances.get(a_ApiInstanceKey);
		}

		return genericObject;
	}

	/**
	 * Method to get instance of default api extension
	 */
	public static ApiInstance getDefaultInstance() throws ApiException {
		if (logEnabled)
			Log.i(CoreConfig.serviceName,"DefaultApiLauncher" +" -  "+"getInstance");
				
		
		if (instance == null) {
			Log.e(CoreConfig.serviceName,"DefaultApiLauncher" +" -  "+"getInstance: _instance NULL");
			
			throw new ApiException(ApiException.INVALID_INSTANCE);
		}
		return instance;
	}
	/**
	 * Method to notify listeners when service is started
	 */
	final void notifyServiceStarted(){
		
		/*
		 * notify api event
		 */
		if (logEnabled)
			Log.i(CoreConfig.serviceName,"DefaultApiLauncher" +" - "+"notifyServiceStarted:");
			
		Iterator<ApiInstanceKey> iterator = apiInstances.keySet().iterator();
		// The try wraps the whole loop, so one failing extension skips the remaining ones. Each
		// extension must implement ServiceObserver.
		try {
			while (iterator.hasNext()) {
				ApiInstanceKey listKey = iterator.next();
				ServiceObserver instance = (ServiceObserver) apiInstances.get(listKey);
				if (instance != null) {
					instance.onServiceStarted();
				}
			}
		} catch (Exception ex) {
			Log.e(CoreConfig.serviceName,"DefaultApiLauncher" +" - "+"onReceiveResult"+" - onReceive ACTION_SEND_API_EVENT ApiException",ex);
		}
		/*
		 * notify manual event
		 */
		serviceObservers.notifyStarted();
		
		// Set last so startApi does not send the started notification a second time.
		observersStarted = true;
	}
	/**
	 * Method to add a tunnel's observer
	 */
	@Override
	public void registerServiceObserver(ServiceObserver a_pServiceObserver) throws ApiException {
		if (logEnabled)
			Log.i(CoreConfig.serviceName,"DefaultApiLauncher" +" -  "+"registerServiceObserver");
				 
		
		if (a_pServiceObserver != null) {
			serviceObservers.addServiceObserver(a_pServiceObserver);
			
			// Once connected, registering any observer repeats the started notification to every
			// extension and observer, not just the new one.
			if (stopped) {
				if (apiInstances != null && apiInstances.size() > 0) {
					notifyServiceStarted();
				}
			}
		} else {
			throw new ApiException(ApiException.INVALID_PARAMETER);
		}
	}

	/**
	 * Method to remove a tunnel's observer
	 */
	@Override
	public void unregisterServiceObserver(ServiceObserver a_pServiceObserver) throws ApiException {
		if (logEnabled)
			Log.i(CoreConfig.serviceName,"DefaultApiLauncher" +" -  "+"unregisterServiceObserver");
		 
		
		if (a_pServiceObserver != null) {
			serviceObservers.removeServiceObserver(a_pServiceObserver);
		} else {
			throw new ApiException(ApiException.INVALID_PARAMETER);
		}

	}

	/**
	 * Method to activate or not the logs of the listener
	 * @param a_pContext the application context
	 * @param a_DebugActivated true for activate the logs, false otherwise
	 */
	public static void enableLogs(final Context a_pContext, final boolean a_DebugActivated) {
		if (logEnabled)
			Log.i(CoreConfig.serviceName,"DefaultApiLauncher" +" - "+"enableLogs"+" - a_DebugActivated " + a_DebugActivated);
		
		CoreConfig.setDebug(a_DebugActivated);
		//enable service logs
		DeviceServiceApi.enableServiceLogs(a_pContext,a_DebugActivated);

	}

	/**
	 * Method to active or not the packets HTTP logs
	 * @param a_pContext
	 * @param a_LogsHttpPacketsActivated
	 */
	public static void enableHttpPacketsLogs(final Context a_pContext, final boolean a_LogsHttpPacketsActivated) {
		if (logEnabled)
			Log.i(CoreConfig.serviceName,"DefaultApiLauncher" +" - "+"enableHttpPacketsLogs"+" - a_LogsHttpPacketsActivated " + a_LogsHttpPacketsActivated);
		
		CoreConfig.setSyncEnabled(a_LogsHttpPacketsActivated);
		//enable service packets logs
		DeviceServiceApi.enableHttpPacketsLogs(a_pContext,a_LogsHttpPacketsActivated);
	}

	
	/**
	 * reconnect
	 */
	final void reconnect() {
		if (logEnabled)
			Log.i(CoreConfig.serviceName,"DefaultApiLauncher" +" - "+"reconnect");
			
		
		// Runs once per cycle: stopped stays true until stopApi clears it, so repeated reconnect
		// requests do not bind again.
		if (!stopped) {
			bound = false;
			stopped = true;
			observersStarted = false;
			if(serviceConnection!=null){
				serviceConnection.bind();
			}
		}
	}

	/**
	 * Reconnects, listens for api events and notifies the observers that the service is started
	 */
	static void startApi(DefaultApiLauncher launcher) {
		if (logEnabled)
			Log.i(CoreConfig.serviceName,"DefaultApiLauncher" +" - "+"startApi"+" - reconnect");
		
		launcher.reconnect();
		
		if (logEnabled)
			Log.i(CoreConfig.serviceName,"DefaultApiLauncher" +" - "+"startApi"+" - setApiEventListener");
		
		// Registered at most once; stopApi unregisters it and clears both fields.
		if (launcher.apiReceiver == null && !launcher.apiReceiverRegistered) {
			launcher.apiReceiver = new DefaultApiLauncher$APIReceiver(launcher);
			IntentFilter filter = new IntentFilter(DeviceServiceApi.getAction(launcher.context, "send_api_event"));
			
			launcher.context.registerReceiver(launcher.apiReceiver, filter);
			launcher.apiReceiverRegistered = true;
		}
		
		// startApi is reached from both onServiceConnected and result code 2; this check keeps
		// observers from being notified twice.
		if (!launcher.observersStarted && apiInstances != null && apiInstances.size() > 0) {
			launcher.notifyServiceStarted();
		}
	}

	/**
	 * Stops listening for api events, notifies the observers that the service is stopped and releases the instances
	 */
	static void stopApi(DefaultApiLauncher launcher) {
		if (logEnabled)
			Log.i(CoreConfig.serviceName,"DefaultApiLauncher" +" - "+"stopApi"+" - Stopping");
		
		// Acts only after reconnect, which sets bound false and stopped true. Clearing stopped
		// makes a second stop do nothing.
		if (!launcher.bound && launcher.stopped) {
			launcher.stopped = false;
			if (logEnabled)
				Log.i(CoreConfig.serviceName,"DefaultApiLauncher" +" - "+"stopApi"+" - Stopping api");
			
			// The receiver is removed first, so no api event reaches extensions that are being
			// released.
			if (launcher.apiReceiver != null && launcher.apiReceiverRegistered) {
				//remove receiver api
				launcher.context.unregisterReceiver(launcher.apiReceiver);
				launcher.apiReceiver = null;
				launcher.apiReceiverRegistered = false;
			}
			
			if (logEnabled)
				Log.i(CoreConfig.serviceName,"DefaultApiLauncher" +" - "+"stopApi"+" - onServiceStopped");
			launcher.serviceObservers.notifyStopped();
			launcher.observersStarted = false;
			// Each extension is notified before the unbind; BAbstractApiInstance.onServiceStopped
			// also releases it. A failure here affects only that extension.
			for (ApiInstanceKey listKey : apiInstances.keySet()) {
				try {
					ServiceObserver instance = (ServiceObserver) apiInstances.get(listKey);
					if (instance != null) {
						instance.onServiceStopped();
					}
				} 
				catch (Exception ex) {
					Log.e(CoreConfig.serviceName,"DefaultApiLauncher" +" - "+"onReceiveResult"+" - onReceive ACTION_SEND_API_EVENT ApiException",ex);
				}
			}
			/*
			 * unbind service
			 */
			if(launcher.serviceConnection!=null){
				launcher.serviceConnection.unbind();
			}
			/*
			 * clear instances
			 */
			apiInstances.clear();
			// With instance null, the next openInstance builds a fresh launcher and connection.
			instanceCount = 0;
			instance = null;
		}
	}
}
