/*
 * Remote-access API instance that asks the service to refresh contact activity and passes the
 * reply on to observers. refreshContactActivities sends a command intent carrying three date
 * limits. The reply arrives in onApiEvent, which works on a new thread and maps the error and
 * state codes through RemoteAccessApiTools. It then rebuilds the shared contactActivities list
 * from the parcelled reply and calls notifyState, which rejects a null state and otherwise fans
 * out to RemoteAccessObserverList. initialize must run before observers are added or events
 * arrive, because it is what creates the observer list.
 */
package com.vallevel.api.remotecontacts.impl;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.vallevel.api.ApiException;
import com.vallevel.api.ApiInstanceKey;
import com.vallevel.api.impl.BAbstractApiInstance;
import com.vallevel.api.impl.IReceiverEvent;
import com.vallevel.api.remoteaccess.RemoteAccess;
import com.vallevel.api.remoteaccess.RemoteAccessException;
import com.vallevel.api.remoteaccess.RemoteAccessObserver;
import com.vallevel.api.remoteaccess.RemoteAccessRetCode;
import com.vallevel.api.remoteaccess.RemoteAccessState;
import com.vallevel.api.remoteaccess.RemoteAccessStateKey;
import com.vallevel.app.CoreConfig;
import com.vallevel.service.DeviceServiceApi;
import com.vallevel.service.remoteaccess.RemoteAccessContactActivity;
import com.vallevel.tools.DateTools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class DefaultRemoteAccess extends BAbstractApiInstance implements  IReceiverEvent, RemoteAccess {

	/**
	 * Compile-time switch that RemoteAccessApiTools and RemoteAccessObserverList also read.
	 */
	protected static final boolean debug = false;
	
	/**
	 * Stays null until initialize runs; release checks for that.
	 */
	private RemoteAccessObserverList observerList;
	
	/**
	 * Rebuilt in place on each successful reply and handed to observers by reference, so observers
	 * see it cleared and refilled by the next reply; all writes happen while holding its own
	 * monitor.
	 */
	ArrayList<ContactActivityImpl> contactActivities=new ArrayList<ContactActivityImpl>();
	

	public DefaultRemoteAccess() {
		// do nothing
	}

	@Override
	public final void initialize(Context context, int klvParam) throws ApiException
	{
		if(debug) Log.d(CoreConfig.serviceName, "DefaultRemoteAccess - Entering init");

		this.context=context;
		this.observerList =new RemoteAccessObserverList();

	}

	@Override
	public final ApiInstanceKey getApiInstanceKey() {
		return ApiInstanceKey.REMOTE_ACCESS;
	}

	@Override
	public final void addObserver(RemoteAccessObserver observer) throws RemoteAccessException {
		if(debug) Log.d(CoreConfig.serviceName, "DefaultRemoteAccess - addObserver");

		observerList.addObserver(observer);

	}

	@Override
	public final void registerObserver(RemoteAccessObserver observer)throws RemoteAccessException{
		if(debug) Log.d(CoreConfig.serviceName, "DefaultRemoteAccess - registerObserver");

		if (observerList.isEmpty())
			throw new RemoteAccessException(RemoteAccessException.NO_REGISTERED_OBSERVER);

		observerList.removeObserver(observer);

	}

	/**
	 * Called only from the event thread. A null state, for example from any state code other than
	 * 1, becomes INVALID_PARAMETER; onApiEvent catches and logs it, so observers hear nothing.
	 */
	private void  notifyState(RemoteAccessState state, Map<RemoteAccessStateKey, Object> map) throws RemoteAccessException {

		if(debug) Log.d(CoreConfig.serviceName, "DefaultRemoteAccess - notifyState - State=" + state);

		if (state == null)
		{
			Log.e(CoreConfig.serviceName, "DefaultRemoteAccess - notifyState invalid parameter");
			throw new RemoteAccessException(RemoteAccessException.INVALID_PARAMETER);
		}

		observerList.notifyObservers(state, map);
	}

	@Override
	protected final void release() {
		if(debug) Log.d(CoreConfig.serviceName, "DefaultRemoteAccess - release");

		serviceObservers.started = false;

		if (observerList != null)
		{
			observerList.clear();
		}
	}


    @Override
    public final void onApiEvent(final Intent intent) {
        if(debug) Log.d(CoreConfig.serviceName, "DefaultRemoteAccess - onReceiveIntent");
      
		// A new thread handles each intent, so observer callbacks never run on the caller's thread
		// and two replies can be handled at the same time.
		Thread th=new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {

						Map<RemoteAccessStateKey, Object> map = new HashMap<RemoteAccessStateKey, Object>();
						
						// Missing extras read as -1, so an absent error code takes the error
						// branch with a null ERROR_CODE.
						int errorCode = intent.getIntExtra("RemoteAccess_error_code", -1);				
						
						int lStateValue=intent.getIntExtra("RemoteAccess_state", -1);
						
						// Codes 0 (NO_ERROR) and 5 (ERROR_NO_MODIFICATION) are the only codes
						// treated as success; any other code notifies observers with only
						// ERROR_CODE in the map.
						if(errorCode!=0 && errorCode!=5){
							RemoteAccessRetCode retCode = RemoteAccessApiTools.getRemoteAccessRetCode(errorCode);
							map.put(RemoteAccessStateKey.ERROR_CODE, retCode);
							
							RemoteAccessState state=null;							
							try {
								state = RemoteAccessApiTools.getRemoteAccessState(lStateValue);
								notifyState(state, map);
							} catch (RemoteAccessException e) {
								Log.e(CoreConfig.serviceName, "DefaultRemoteAccess - onReceiveEvent", e);
							}																				
						}
						else if(intent.hasExtra("RemoteAccess_reponsevalue_list")){
					
							// A success reply without this list extra falls to the log-only branch
							// below and notifies no one.
							ArrayList<RemoteAccessContactActivity> languages=intent.getParcelableArrayListExtra("RemoteAccess_reponsevalue_list");
							if(languages==null || languages.isEmpty()){
								if(CoreConfig.DEBUG){
									Log.d(CoreConfig.serviceName,
											"RemoteAccessApiTools : responseValue is null");
								}
								// Returning ends only this thread's run; observers get no callback
								// for an empty reply.
								return;
							}
							// The lock is held through the notification, so concurrent replies
							// cannot interleave their clear and add calls while observers read the
							// list.
							synchronized (contactActivities) {
							contactActivities.clear();
							for (RemoteAccessContactActivity remoteAccessContactActivity : languages) {
								// Each parcelled entry is copied field by field into a
								// ContactActivityImpl, so observers receive only that type.
								ContactActivityImpl tmpContactActivity=new ContactActivityImpl(remoteAccessContactActivity.date, remoteAccessContactActivity.contentRange, remoteAccessContactActivity.iconUris);
								contactActivities.add(tmpContactActivity);
							}
							languages.clear();
							if (debug) Log.d(CoreConfig.serviceName,"RemoteAccessApiTools - Converting Responsevalue to the public list!");	
							// The map carries the field itself, not a copy.
							map.put(RemoteAccessStateKey.RESPONSE_VALUE, contactActivities);
							
							RemoteAccessRetCode retCode = RemoteAccessApiTools.getRemoteAccessRetCode(errorCode);
							map.put(RemoteAccessStateKey.ERROR_CODE, retCode);
							
							RemoteAccessState state=null;							
							try {
								state = RemoteAccessApiTools.getRemoteAccessState(lStateValue);
								notifyState(state, map);
							} catch (RemoteAccessException e) {
								Log.e(CoreConfig.serviceName, "DefaultRemoteAccess - onReceiveEvent", e);
							}						
							
							}
						}else{
							// Reached for a success code that arrives without the response list
							// extra.
							if(CoreConfig.DEBUG) Log.d(CoreConfig.serviceName, "DefaultRemoteAccess - onReceiveIntent error");
						}

						} catch (Exception e) {
							// Any exception thrown in the worker is logged here and ends the
							// thread quietly.
							Log.e(CoreConfig.serviceName, "DefaultRemoteAccess - onReceiveResult - notifyIntent Exception", e);
						}
					}
		});
		            	
        th.start();
    }

	@Override
	public void onServiceStarted() {

		if(debug) Log.d(CoreConfig.serviceName, "DefaultRemoteAccess - onServiceStarted");

		if (debug) Log.d(CoreConfig.serviceName,"DefaultRemoteAccess - onServiceStarted observerLists");
		// Notifies start through the inherited serviceObservers, and does nothing when that is
		// null.
		if (serviceObservers != null)
		{
			serviceObservers.notifyStarted();
		}
	}

	@Override
	public final void refreshContactActivities() throws RemoteAccessException{
		
		if(debug) Log.d(CoreConfig.serviceName, "DefaultRemoteAccess - refreshContactActivities");

		// The command string selects the handler; the intent is passed to
		// DeviceServiceApi.sendCommand under the RemoteAccessManager name.
		Intent intent =new Intent().putExtra("com.vallevel.service.command", "service.impl.RemoteAccessManager.command.refreshcontactactivity");

		// period limits: 1, 8 and 31 days ago
		Calendar calendar = Calendar.getInstance();
		// Each set call subtracts from the previous result, so the limits are cumulative: 1 day
		// back, then 7 more for 8, then 23 more for 31. The default lenient Calendar rolls a zero
		// or negative day of year into the previous year; for example, day 3 minus 1 minus 7 lands
		// in late December.
		calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - 1);
		String date1= DateTools.formatDate(calendar.getTimeInMillis());		

		calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - 7);
		String date2= DateTools.formatDate(calendar.getTimeInMillis());
				
		calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - 23);
		String date3= DateTools.formatDate(calendar.getTimeInMillis());
							
		intent.putExtra(" INPUT_PARAM_DATE_PERIOD1", date1);
		intent.putExtra(" INPUT_PARAM_DATE_PERIOD2", date2);
		intent.putExtra(" INPUT_PARAM_DATE_PERIOD3", date3);
		DeviceServiceApi.sendCommand(this.context, "RemoteAccessManager", intent);			
		
	}
	
}
