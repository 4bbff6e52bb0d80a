/*
 * Lets a share object add and remove notification listeners in its manager's _listeners table,
 * which holds one list per notification type. Both methods ignore null listeners and types that
 * have no list, so a type's list must already exist before registering on it has any effect.
 * Registering the same listener twice on one type changes nothing.
 */
package com.vallevel.service;

import android.util.Log;

import com.vallevel.app.CoreConfig;

import java.util.ArrayList;

public abstract class BAbstractObserversManager$BObserversManagerShareObject extends ShareObject {
	
	/**
	 * The table edited here belongs to this manager; the share object keeps no listener state of
	 * its own.
	 */
	final BAbstractObserversManager manager;

	public BAbstractObserversManager$BObserversManagerShareObject(BAbstractObserversManager a_Manager, final String a_Key,
			final Object a_ReferenceObject) {
		super(a_Key, a_ReferenceObject);
		
		this.manager = a_Manager;
	}
	
	protected final void registerListener(int a_Type, BAbstractObserversManager.INotificationListener a_Listener) {
		if (a_Listener!=null) {
			 if (BAbstractObserversManager.LOCAL_DEBUG) Log.d(CoreConfig.serviceName, "BAbstractObserversManager - registerListener - register listener name='"+a_Listener.getClass().getName()+"' on type="+a_Type);
			
			 // If the type has no list, the listener is simply not registered, because a missing
			 // list is never created here.
			 ArrayList<BAbstractObserversManager.INotificationListener> lListeners = manager._listeners.get(a_Type);

			 if (lListeners!=null) {
				 // The contains check, which uses equals, keeps each listener at most once per
				 // type; for example, adding L to type 3 twice leaves one entry.
				 if (lListeners.contains(a_Listener)) {
					 if (BAbstractObserversManager.LOCAL_DEBUG) Log.d(CoreConfig.serviceName, "BAbstractObserversManager - addListener - listener '"+a_Listener.getClass().getName()+"' already registered on a_Type="+a_Type);
						return;
					}
					else {
						if (BAbstractObserversManager.LOCAL_DEBUG) Log.d(CoreConfig.serviceName, "BAbstractObserversManager - addListener - register listener '"+a_Listener.getClass().getName()+"' on a_Type="+a_Type);
						
						lListeners.add(a_Listener);
					}
			 }
			
		} else {
			if (BAbstractObserversManager.LOCAL_DEBUG) Log.d(CoreConfig.serviceName, "BAbstractObserversManager - registerListener - the listener is null");
		}		
	}
	
	protected final void unregisterListener(int a_Type, BAbstractObserversManager.INotificationListener a_Listener) {
		if (a_Listener!=null) {
			 if (BAbstractObserversManager.LOCAL_DEBUG) Log.d(CoreConfig.serviceName, "BAbstractObserversManager - unregisterListener - register listener name='"+a_Listener.getClass().getName()+"' on type="+a_Type);
			
			 ArrayList<BAbstractObserversManager.INotificationListener> lListeners = manager._listeners.get(a_Type);

			 if (lListeners!=null) {
				 if (lListeners.contains(a_Listener)) {
					 if (BAbstractObserversManager.LOCAL_DEBUG) Log.d(CoreConfig.serviceName, "BAbstractObserversManager - removeListener - remove listener '"+a_Listener.getClass().getName()+"' on a_Type="+a_Type);
						
					 // Removes the first equal entry, which is the only one because registration
					 // blocks duplicates.
					 lListeners.remove(a_Listener);
				 }
				 else {
					 if (BAbstractObserversManager.LOCAL_DEBUG) Log.d(CoreConfig.serviceName, "BAbstractObserversManager - removeListener - can not remove listener '"+a_Listener.getClass().getName()+"' because it is not registered on a_Type="+a_Type);
				 }
			 }
		}
		else {
			if (BAbstractObserversManager.LOCAL_DEBUG) Log.d(CoreConfig.serviceName, "BAbstractObserversManager - unregisterListener - the listener is null");
		}	
	}
}
