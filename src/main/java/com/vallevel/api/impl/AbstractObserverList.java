/*
 * Keeps a list of observers and hands a state plus a parameter map to each one through the
 * subclass's notifyObserver. While a notification pass runs, the notifying flag sends addObserver
 * and removeObserver calls into two pending queues, so the list being iterated keeps its shape.
 * When the pass ends, the queued adds are replayed first and the queued removals second. An
 * exception thrown by one observer is logged, and the loop moves on to the next observer.
 */
package com.vallevel.api.impl;

import android.util.Log;

import com.vallevel.app.CoreConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * AbstractObserverList class
 * Abstract class for manage a list of observer for notify observers
 */
public abstract class AbstractObserverList {

	/**
	 * True only while notifyObservers loops over the observers, so add and remove calls made from
	 * inside callbacks are queued.
	 */
	private boolean notifying = false;

	/**
	 * Registered observers in registration order; the contains check in addObserver keeps each one
	 * (by equals) at most once.
	 */
	private ArrayList<Object> observers = new ArrayList<Object>();

	/**
	 * Observers added during a pass; they are not registered until the pass ends.
	 */
	private ArrayList<Object> pendingAdds = new ArrayList<Object>();

	/**
	 * Observers removed during a pass; they are removed after the queued adds are applied.
	 */
	private ArrayList<Object> pendingRemovals = new ArrayList<Object>();

	/**
	 * true while the pending additions and removals are applied
	 */
	private boolean hasPendingState = false;

	/**
	 * The launcher's value is false, so every info log guarded by this flag is skipped.
	 */
	private static final boolean logEnabled = DefaultApiLauncher.logEnabled;

	/*
	 * Public final method
	 */
	public final boolean isEmpty(){
		if(observers==null){
			return false;
		}
		// Only registered observers count: adds still queued during a pass are ignored here.
		return observers.isEmpty();
	}
	/**
	 * Drops registered and queued observers alike.
	 */
	public final void clear(){
		if(observers!=null && !observers.isEmpty()){
			observers.clear();
		}
		if(pendingAdds!=null && !pendingAdds.isEmpty()){
			pendingAdds.clear();
		}
		if(pendingRemovals!=null && !pendingRemovals.isEmpty()){
			pendingRemovals.clear();
		}
	}
	/**
	 * Method to register an observer
	 * @param a_Observer
	 */
	public final void addObserver(Object a_Observer) {
		// Duplicates are not checked here; the check runs later, when the queue is replayed
		// through this same method.
		if (notifying) {
			pendingAdds.add(a_Observer);
			return;
		}

		if (observers != null) {
			// A second add of an equal observer is only logged, so it is never notified twice per
			// pass.
			if (observers.contains(a_Observer)) {
				if (logEnabled)
					Log.i(CoreConfig.serviceName,"AbstractObserverList" +" - "+"add"+" - listener '"+a_Observer.getClass().getName()+"' already registered.");
 
			} else {
				if (logEnabled)
					Log.i(CoreConfig.serviceName,"AbstractObserverList" +" - "+"add"+" - register listener '"+a_Observer.getClass().getName()+"'");
			
				observers.add(a_Observer);
			}
		}
	}

	/**
	 * Method to unregister an observer
	 * @param a_Observer
	 */
	public final void removeObserver(Object a_Observer) {
		// Because removals are applied after adds, an observer added and removed in the same pass
		// ends up not registered.
		if (notifying) {
			pendingRemovals.add(a_Observer);
			return;
		}

		if (observers != null) {
			if (observers.contains(a_Observer)) {
				if (logEnabled)
					Log.i(CoreConfig.serviceName,"AbstractObserverList" +" - "+"remove"+" - remove listener '"+a_Observer.getClass().getName()+"'");
								
				// Removes the first element equal to the observer.
				observers.remove(a_Observer);
			} else {
				if (logEnabled)
					Log.i(CoreConfig.serviceName,"AbstractObserverList" +" - "+"remove"+" - can not remove listener '"+a_Observer.getClass().getName()+"' because it is not registered.");
			}
		}
	}

	/**
	 * Method to notify all observers
	 * @param a_State the change state
	 * @param a_Params
	 */
	public final void notifyObservers(Object a_State, Map<? extends Object, Object> a_Params) {
		if (logEnabled)
			Log.i(CoreConfig.serviceName,"AbstractObserverList" +" - "+"notifyObservers");
		// A null state is rejected with a warning that is always logged, whatever logEnabled says.
		if (a_State == null) {
			Log.w(CoreConfig.serviceName,"AbstractObserverList" +" - "+"notifyObservers"+" - Can not notify observers because the state is null.");
			return;
		}

		Object newState = null;
		Map<? extends Object, Object> newParams = null;

		// This is true only if this call starts while queued changes are being replayed. The state
		// is then sent once more after the pass, but only when the params map is non-null.
		if (hasPendingState) {
			newState = a_State;
			newParams = a_Params;
		}

		try {
			// Set before the loop so that callbacks changing the list go to the queues.
			notifying = true;

			for (Object obj : observers) {
				// A try block around each observer lets one failing callback leave the others
				// notified.
				try {
					notifyObserver(obj, a_State, a_Params);
				} catch (Exception exception) {
					Log.e(CoreConfig.serviceName,"AbstractObserverList" +" - "+"notifyObservers"+" catch exception",exception);
				}
			}
		} 
		catch (Exception exception) {
			Log.e(CoreConfig.serviceName,"AbstractObserverList" +" - "+"notifyObservers"+" catch exception",exception);
		}
		finally {
			
			notifying = false;
			// Marks the replay window that the check at the start of notifyObservers looks for.
			hasPendingState = true;

			// The queue is copied and cleared before replay, and each entry passes through
			// addObserver's duplicate check now that notifying is false.
			List<Object> temp = Collections.unmodifiableList(new ArrayList<Object>(pendingAdds));
			pendingAdds.clear();

			for (Object obj : temp) {
				try {
					addObserver(obj);
				} catch (Exception e) {
					Log.e(CoreConfig.serviceName,"AbstractObserverList" +" - "+"notifyObservers"+" catch exception",e);
				}
			}

			// Removals are replayed from a copy, and the queue is cleared only afterwards.
			for (Object obj : Collections.unmodifiableList(new ArrayList<Object>(pendingRemovals))) {
				try {
					removeObserver(obj);
				} catch (Exception e) {
					Log.e(CoreConfig.serviceName,"AbstractObserverList" +" - "+"notifyObservers"+" catch exception",e);
				}
			}
			pendingRemovals.clear();

			hasPendingState = false;
			// With params null, as ServiceObserverList always passes, no re-send happens.
			if ((newState != null) && (newParams != null))
				notifyObservers(newState, newParams);
		}
	}
	/*
	 * Abstract method
	 */
	public abstract void notifyObserver(Object a_Observer, Object a_State, Map<? extends Object, Object> a_Params);
}
