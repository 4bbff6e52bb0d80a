/*
 * Builds notification observers from the component's "listeners" configuration when the service
 * creates it, and tears them down on destroy. Each config entry names an observer class under
 * "value" and an integer key under "type". The class is instantiated by reflection, initialized
 * with the context and its own parameter map, given this manager, and then stored under that key.
 * Listeners are kept separately in _listeners, per type, and are changed through the share object.
 */
package com.vallevel.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base abstract class for observer service components.
 */
public abstract class BAbstractObserversManager extends BAbstractServiceComponent {
	/** @exclude */
	static boolean LOCAL_DEBUG = DeviceService.debugEnabled;
	/** @exclude */
	private static final String LISTENERS_ENTRY = "listeners";
	/** @exclude */
	private static final String TAG = "BAbstractObserversManager - ";
	protected Context _context;
	/** @exclude */
	public ConcurrentHashMap<Integer, ArrayList<BAbstractObserversManager.INotificationListener>> _listeners;
	/** @exclude */
	protected BAbstractObserversManager$BObserversManagerShareObject _observersManagerShareObject;
	
	/**
	 * Observers keyed by the integer type from their config entry; a repeated type replaces the
	 * earlier observer.
	 */
	protected Hashtable<Integer,BAbstractObserversManager.INotificationObserver> _observers;
		
	@Override
	public void onCreate(IServiceManager a_ServiceManager, ServiceParserConfig.TServiceParameters a_Parameters, Map<String, ShareObject> a_ClientConnectors) {
		BAbstractObserversManager.INotificationObserver localObserver;
		String className;
		
		if (LOCAL_DEBUG)
			Log.d(CoreConfig.serviceName, TAG + "onCreate");
		
		super.onCreate(a_ServiceManager, a_Parameters, a_ClientConnectors);
		_context = a_ServiceManager.getContext();
		_observers = new Hashtable<Integer,BAbstractObserversManager.INotificationObserver>();
		
		Map<String, Map<String, String>> lIPParametersList = a_Parameters.getParametersList(LISTENERS_ENTRY);
		// With no entries the method returns early, leaving _observers empty but non-null, so
		// onDestroy and getObserver still work.
		if (lIPParametersList == null || lIPParametersList.isEmpty()) {
			Log.e(CoreConfig.serviceName, TAG + "createObservers - No listener defined in config file.");
								return;
		}

		for (Map.Entry<String, Map<String, String>> lIPRule: lIPParametersList.entrySet()) {
			 Map<String, String> lNotificationListener = lIPRule.getValue();
			 
			 	className =  lNotificationListener.get("value");
			 	String lObserverType =  lNotificationListener.get("type");
				if (LOCAL_DEBUG) Log.d(CoreConfig.serviceName, TAG+"createObservers - class name="+className);
			
			if (className!=null) {
				try {
					//instanciate observer class
					localObserver = (BAbstractObserversManager.INotificationObserver)Class.forName(className).newInstance();
					if (localObserver!=null) {
						//init observer class
						 localObserver.onCreate(_context, lNotificationListener);
						 //set current manager
						 
						 localObserver.setManager(this);
						
						 if (LOCAL_DEBUG) {
							 Log.d(CoreConfig.serviceName, TAG+"createObservers - add observer for class name="+className+" type "+lObserverType);
						 }						
							
						 if (!TextUtils.isEmpty(lObserverType)) {
							 // A non-numeric type makes Integer.valueOf throw
							 // NumberFormatException, which propagates out of onCreate; for
							 // example, type "2" is stored under key 2.
							 _observers.put(Integer.valueOf(lObserverType),localObserver);
						 } else {						 
							 // The observer has already been created and initialized, but without
							 // a type it is not stored in _observers.
							 Log.e(CoreConfig.serviceName, TAG+"createObservers - add observer invalid parameter");
						 }

					} else {
						if (CoreConfig.DEBUG) Log.d(CoreConfig.serviceName, TAG+"createObservers - Can not instanciate observer with class name='"+className+"'");
					}
				} catch (InstantiationException e) {
					Log.e(CoreConfig.serviceName, TAG+"createObservers - InstantiationException: " + e);
				} catch (IllegalAccessException e) {
					Log.e(CoreConfig.serviceName, TAG+"createObservers - IllegalAccessException: " + e);
				} catch (ClassNotFoundException e) {
					Log.e(CoreConfig.serviceName, TAG+"createObservers - The class '" + className + "' is not found: " + e);
				}				
			} else {
				 if (CoreConfig.DEBUG) Log.d(CoreConfig.serviceName, TAG+"createObservers - classname is null");
			}
		}
	}
	/**
	 * @exclude
	 */
	@Override
	public void onDestroy() {
		if (LOCAL_DEBUG) Log.d(CoreConfig.serviceName, TAG + "onDestroy");
		
		//remove all observers
		if (LOCAL_DEBUG) Log.d(CoreConfig.serviceName, TAG + "uninit observers");
		// Each stored observer gets onDestroy before the table is emptied, so getObserver returns
		// null afterwards.
		for (BAbstractObserversManager.INotificationObserver lObserver : _observers.values()) {
			if (lObserver!=null) lObserver.onDestroy();
		}
		_observers.clear();
	}
	/**
	 * @exclude
	 */
	@Override
	public void onStart(Bundle a_CallingIntent) {
		if (LOCAL_DEBUG) Log.d(CoreConfig.serviceName, TAG + "onStart");
	}
	
	/**
	 * Retrieve an observer by key
	 * @exclude
	 */
	public final BAbstractObserversManager.INotificationObserver getObserver(int a_Key) {
		return _observers.get(a_Key);
		
	}
	/**
	 * @exclude
	 */
	@Override
	public ShareObject getShareObject() {
		// Returned as stored, so the result is null until the field is assigned.
		return _observersManagerShareObject;
	}
	

	/** A listener told of the notifications of one type, registered through the share object. */
	public interface INotificationListener {
	}

	/** An observer the manager creates by class name from its "listeners" parameters. */
	public interface INotificationObserver {
		/**
		 * Called before setManager, with the manager's context and the observer's own config
		 * entry, including its value and type keys.
		 */
		void onCreate(Context context, Map<String, String> parameters);

		void setManager(BAbstractObserversManager manager);

		void onNewCommand(Intent intent);

		void enable(boolean enable);

		boolean isEnabled();

		void onDestroy();
	}
}
