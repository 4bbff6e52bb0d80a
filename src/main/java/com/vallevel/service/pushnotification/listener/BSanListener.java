package com.vallevel.service.pushnotification.listener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.BAbstractObserversManager;
import com.vallevel.service.BAbstractObserversManager.INotificationObserver;
import com.vallevel.service.IDatabaseComponent;
import com.vallevel.service.pushnotification.PushNotificationManager;
import com.vallevel.service.pushnotification.PushNotificationManager.PushNotificationCommand;
import com.vallevel.service.pushnotification.PushNotificationManager.PushNotificationTransport;
import com.vallevel.service.pushnotification.parameters.SyncParameters;
import com.vallevel.service.pushnotification.parser.BSanParser;
import com.vallevel.service.pushnotification.parser.BSanParser.TSanSyncParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Class reacting to SAN push notifications
 */
public class BSanListener implements INotificationObserver
{
	/**
	 * The && false makes this always false, so LOCAL_DEBUG logging never runs.
	 */
	private static final boolean LOCAL_DEBUG = CoreConfig.DEBUG && false;
	protected static final String INTENT_SYNC_PARAMETERS = "syncparameters";
	private static final String TAG = "BSanListener - ";
	/** SAN service type */
	private static final String TYPE = "application/vnd.syncml.ds.notification";
	/** Local onCreate context */
	protected Context _context = null;

	/** the Push Notification manager */
	private PushNotificationManager _pushNotificationManager = null;

	/** flag true = registered */
	private boolean _registered = false;


	@Override
	public void onCreate(Context a_Context, Map<String, String> a_SanPref)
	{
		// a_SanPref is not used. The observer starts enabled.
		_context = a_Context;
		enable(true);
	}

	@Override
	public void onDestroy()
	{
		close();
	}

	/**
	 * Register/Unregister the received message event
	 * 
	 * @param a_enable
	 */
	@Override
	public void enable(boolean a_enable)
	{
		// This only records the flag. Nothing is registered or unregistered, and onNewCommand does
		// not check the flag before parsing.
		_registered = a_enable;
	}

	@Override
	public boolean isEnabled()
	{
		if (LOCAL_DEBUG)
		{
			Log.i(CoreConfig.serviceName, TAG + "isEnabled " + _registered);
		}
		return _registered;
	}

	@Override
	public void onNewCommand(Intent a_Intent)
	{
		if (LOCAL_DEBUG)
			Log.i(CoreConfig.serviceName, TAG + "onNewCommand: a_Intent = " + a_Intent.toString());
		if (a_Intent != null)
		{
			a_Intent.getStringExtra("com.vallevel.service.command");

			// Check SAN content
			manageSanIntent(a_Intent);
		}
	}

	/**
	 * Closing the SAN manager
	 */
	public void close()
	{
		enable(false);
	}

	@Override
	public void setManager(BAbstractObserversManager a_Manager)
	{
		_pushNotificationManager = (PushNotificationManager) a_Manager;
	}

	/**
	 * Build the sync parameters and trigger dispatch to sync manager
	 * 
	 * @param a_Params
	 *            list of sync codes received from SAN push notification
	 */
	protected void pushNotification(TSanSyncParam[] a_Params)
	{
		// Convert SAN alert codes to sync modes
		List<Integer> l_inboundDatastoreList = new ArrayList<Integer>(a_Params.length);
		// The two lists stay index-aligned: entry i in each comes from a_Params[i].
		List<String> l_inboundNamesList = new ArrayList<String>(a_Params.length);
		for (int i = 0; i < a_Params.length; i++)
		{
			int l_DS = 0;
			// Each SAN code is mapped to the sync mode it alerts. An unlisted code keeps 0 and is
			// still added, so the lists are empty only when a_Params is empty.
			switch (a_Params[i].syncType)
			{
				case 209:
				{
					if (LOCAL_DEBUG)
						Log.v(CoreConfig.serviceName, TAG + "onDataSourceUpdate: SAN SETTINGS sync");
					l_DS = 204;
					break;
				}
				case 210:
				{
					if (LOCAL_DEBUG)
						Log.v(CoreConfig.serviceName, TAG + "onDataSourceUpdate: SAN CALENDAR sync");
					l_DS = 205;
					break;
				}
				case 207:
				{
					if (LOCAL_DEBUG)
						Log.v(CoreConfig.serviceName, TAG + "onDataSourceUpdate: SAN MESSAGES sync");
					l_DS = 202;
					break;
				}
				case 208:
				{
					if (LOCAL_DEBUG)
						Log.v(CoreConfig.serviceName, TAG + "onDataSourceUpdate: SAN PHOTOS sync");
					l_DS = 203;
					break;
				}
				case 206:
				{
					if (LOCAL_DEBUG)
						Log.v(CoreConfig.serviceName, TAG + "onDataSourceUpdate: SAN CONTACTS sync");
					l_DS = 200;
					break;
				}
				default:
				{
					if (LOCAL_DEBUG)
						Log.v(CoreConfig.serviceName, TAG + "onDataSourceUpdate: SAN UNKNOWN sync");
					break;
				}
			}
			if (LOCAL_DEBUG)
				Log.v(CoreConfig.serviceName, TAG + "OMA SAN: " + a_Params[i].serverUri + " -> " + l_DS);

			l_inboundDatastoreList.add(l_DS);
			l_inboundNamesList.add(a_Params[i].serverUri);
		}

		// Dispatch the sync notice
		if (l_inboundDatastoreList.size() > 0)
		{
			SyncParameters params = new SyncParameters();

			params.syncModes = new int[l_inboundDatastoreList.size()];
			for (int i = 0; i < l_inboundDatastoreList.size(); i++)
			{
				params.syncModes[i] = l_inboundDatastoreList.get(i);
			}			
			params.syncCommand = 1;
			params.filter = null;
			params.forceSync = false;
			params.syncType = 3;
			params.fromServer = false;
			params.initialSync = false;
			// connectors holds the server URIs listed above.
			params.connectors = new ArrayList<String>(l_inboundNamesList);
			
			// This requires setManager to have been called, because _pushNotificationManager is
			// dereferenced without a check.
			_pushNotificationManager.dispatchNotification(PushNotificationCommand.SYNC, PushNotificationTransport.OMA_SAN, params);			
		}
		else
		{
			if (CoreConfig.DEBUG) Log.w(CoreConfig.serviceName, TAG + "onDataSourceUpdate: unallowed data source");
		}
	}


	/**
	 * Parses the SAN payload carried by the intent and dispatches its sync parameters.
	 * 
	 * @param a_Intent
	 *            : The Intent
	 */
	private void manageSanIntent(Intent a_Intent)
	{
		// The payload is the "data" byte-array extra. A missing or empty array is skipped without
		// parsing.
		byte[] l_Buffer = a_Intent.getByteArrayExtra("data");
		if (l_Buffer != null && l_Buffer.length > 0)
		{
			BSanParser l_Parser = new BSanParser();
			l_Parser.parse(l_Buffer);
			// Nothing is dispatched when the parser yields no sync parameters.
			if (l_Parser.syncParams != null && l_Parser.syncParams.length > 0)
			{
				pushNotification(l_Parser.syncParams);
			}
		}
		else
		{
			if (LOCAL_DEBUG) {
				Log.v(CoreConfig.serviceName, TAG + "Message hasn't been managed here, no SAN data");
			}
		}
	}

	public List<IDatabaseComponent> getDatabaseComponents()
	{
		return null;
	}

	public boolean isStarted()
	{
		return true;
	}


	public Object onBind(Intent a_Intent)
	{
		return null;
	}


	public void onStart(Bundle a_Extras)
	{
		
	}
}
