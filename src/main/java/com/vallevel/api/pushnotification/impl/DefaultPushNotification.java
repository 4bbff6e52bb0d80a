/*
 * Push-notification API instance that turns broadcast intents from the service into state-change
 * callbacks on observers. onApiEvent reads the command, return-code and state extras and maps each
 * through PushNotificationApiTools into public enums. It packs the command and return code into a
 * map and passes the state and map to the observer list. The list casts them and forwards them to
 * each PushNotificationObserver on the calling thread. release marks the service observers stopped
 * and empties the list.
 */
package com.vallevel.api.pushnotification.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.api.ApiInstanceKey;
import com.vallevel.api.impl.AbstractObserverList;
import com.vallevel.api.impl.BAbstractApiInstance;
import com.vallevel.api.impl.IReceiverEvent;
import com.vallevel.api.pushnotification.PushNotification;
import com.vallevel.api.pushnotification.PushNotificationCmd;
import com.vallevel.api.pushnotification.PushNotificationException;
import com.vallevel.api.pushnotification.PushNotificationObserver;
import com.vallevel.api.pushnotification.PushNotificationRetCode;
import com.vallevel.api.pushnotification.PushNotificationState;
import com.vallevel.api.pushnotification.PushNotificationStateKey;
import com.vallevel.app.CoreConfig;
import com.vallevel.service.pushnotification.PushNotificationManager.PushNotificationCommand;

import java.util.HashMap;
import java.util.Map;

public class DefaultPushNotification extends BAbstractApiInstance implements  IReceiverEvent, PushNotification {

	/**
	 * Compile-time constant, so every debug log guarded by it is compiled out while it is false;
	 * PushNotificationApiTools copies it, so the two classes log together.
	 */
	protected static final boolean debug = false;
	
	/**
	 * Created together with the instance, so it is non-null even before initialize runs.
	 */
	private PushNotificationObserverList observerList = new PushNotificationObserverList(this);
	
	public DefaultPushNotification() {
		// do nothing
	}

	@Override
	public final void initialize(Context context, int klvParam) {
		if(debug) Log.d(CoreConfig.serviceName, "DefaultPushNotification - Entering init");

		// initialize only stores the context; klvParam is not used here.
		this.context = context;
	}

	
	@Override
	public final ApiInstanceKey getApiInstanceKey() {
		return ApiInstanceKey.PUSH_NOTIFICATION;
	}


	@Override
	public final void registerObserver(PushNotificationObserver observer)
			throws PushNotificationException {
		if(debug) Log.d(CoreConfig.serviceName, "DefaultPushNotification - registerObserver");

		if (observerList.isEmpty())
			throw new PushNotificationException(PushNotificationException.NO_REGISTERED_OBSERVER);

		observerList.removeObserver(observer);

	}

	@Override
	protected final void release() {

		if(debug) Log.d(CoreConfig.serviceName, "DefaultPushNotification - release");

		serviceObservers.started = false;

		// After clear, events that arrive later reach no observer.
		if (observerList != null)
		{
			observerList.clear();
		}
	}

	@Override
	public final void onApiEvent(Intent intent) {
		
		if(debug) Log.d(CoreConfig.serviceName, "DefaultPushNotification -  notifyIntent");

		// Any non-empty verb triggers a notification; its value is not otherwise inspected.
		String verb = intent.getStringExtra("pushnotification_verb");
	
		if (!TextUtils.isEmpty(verb))
		{
			
			    HashMap<PushNotificationStateKey, Object> map = new HashMap<PushNotificationStateKey, Object>();

				// A missing return-code extra defaults to 0, which maps to NO_ERROR; any other
				// code maps to null and is stored as null.
				int errorCode = intent.getIntExtra("pushnotification_retcode", 0);
				// getPushNotificationCmd switches on this value, so the extra must hold a non-null
				// PushNotificationCommand.
				PushNotificationCommand lCmd = (PushNotificationCommand)intent.getSerializableExtra("pushnotification_cmd");
				
				PushNotificationRetCode retCode = PushNotificationApiTools.getPushNotificationRetCode(errorCode);
				map.put(PushNotificationStateKey.ERROR_CODE, retCode);
				
				PushNotificationCmd cmd = PushNotificationApiTools.getPushNotificationCmd(lCmd);
				map.put(PushNotificationStateKey.CMD, cmd);
				
				// A missing state extra defaults to 0, giving PUSH_NOTIFICATION_PARSING; 1 gives
				// PUSH_NOTIFICATION_PROCESSING, and any other value gives null.
				int val = intent.getIntExtra("pushnotification_state", 0);
				PushNotificationState state = PushNotificationApiTools.getPushNotificationState(val);
			
				if(debug)  Log.d(CoreConfig.serviceName, "DefaultPushNotification - notifyState - State=" + state);
	
				// Observers run synchronously on the thread that delivers the intent, and
				// ERROR_CODE and CMD are the only keys in the map.
				observerList.notifyObservers(state, map);
		}
		
	}

	/**
	 * Binds the generic AbstractObserverList to PushNotificationObserver by casting the untyped
	 * state and map in notifyObserver.
	 */
	public static class PushNotificationObserverList extends AbstractObserverList
	{
		final DefaultPushNotification owner;

		public PushNotificationObserverList(DefaultPushNotification owner2) {
			super();
			owner = owner2;
		}

		@Override
		public final void notifyObserver(Object observer, Object state, Map<?, Object> map) {
			if(debug) Log.d(CoreConfig.serviceName, "PushNotificationObserverList - notifyObserver");

			// get the observer of PushNotification class, if any
			if(observer instanceof PushNotificationObserver)
			{
				((PushNotificationObserver)observer).onStateChanged((PushNotificationState)state, (Map)map);
			}
			else
			{
				// An observer of another type is only logged; no exception is thrown.
				Log.e(CoreConfig.serviceName, "PushNotificationObserverList - notify - The observer is not of the good class.");
			}
		}
	}

}
