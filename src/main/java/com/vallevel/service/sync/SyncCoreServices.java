package com.vallevel.service.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vallevel.api.sync.launcher.DeviceInfo;
import com.vallevel.api.sync.launcher.SyncAccount;
import com.vallevel.api.sync.launcher.SyncConfigKey;
import com.vallevel.api.sync.launcher.SyncDatabase;
import com.vallevel.api.sync.launcher.SyncDatabaseConfigKey;
import com.vallevel.api.sync.launcher.SyncException;
import com.vallevel.api.sync.launcher.impl.BAbstractSyncLauncherImpl$MyResultReceiver;
import com.vallevel.app.CoreConfig;
import com.vallevel.service.DeviceServiceApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers that each pack one request into an Intent and hand it to DeviceServiceApi under
 * the "SyncManager" target. Nothing runs here and nothing is returned. Results come back only
 * through a result receiver, where one is passed.
 */
public class SyncCoreServices
{

	/**
	 * Creates the standard startsync command <br>
	 * The sync engine will be called trying to sync everything that can be synced
	 */
	public static SyncCommand createStartSyncCommand()
    {
		// The receiver dispatches on this exact action string, so it must not be changed on one
		// side only.
		return new SyncCommand("service.sync.SyncManager.startsync");
    }
	
	/**
	 * Use to send the SyncCommand.<br>
	 * Must be called after filling data in the SyncCommand
	 * @param context
	 * @param command
	 */
	public static void sendCommand(Context context, SyncCommand command)
	{ 
		
		// A null command is dropped without an exception.
		if (command != null)
		{
			DeviceServiceApi.sendCommand(context, "SyncManager", command.intent);
		}
		else
		{
			if (CoreConfig.DEBUG)
			{
				String tag = CoreConfig.serviceName;
			}
		}
	}
	
	/**
	 * Use to stop the sync
	 * @param context
	 * @param bCloseConnection
	 */
	public static void stopSync(Context context, boolean bCloseConnection)
	{
		
		SyncCommand sc = new SyncCommand("service.sync.SyncManager.stopsync");
		// The flag is sent as given, and the receiver decides whether to close the connection.
		sc.addExtra("closeconnection", bCloseConnection);
		DeviceServiceApi.sendCommand(context, "SyncManager", sc.intent);
	}
	
	/**
	 * To resume a sync that was previously stopped.<br>
	 * @param context
	 */
	public static void resumeLastSync(Context context)
	{
		
		SyncCommand sc = new SyncCommand("service.sync.SyncManager.resumelastsync");
		DeviceServiceApi.sendCommand(context, "SyncManager", sc.intent);
	}
	
	/**
	 * Force slow sync for the specified database ids
	 * @param context
	 * @param databases
	 */
	public static void forceSlowSync(Context context, int[] databases)
	{
		
		SyncCommand sc = new SyncCommand("service.sync.SyncManager.forceslowsync");
		// When databases is null, no "dbids" extra is added and the command goes out without a
		// database list.
		if (databases != null)
		{
			sc.addExtra("dbids", databases);
		}
		DeviceServiceApi.sendCommand(context, "SyncManager", sc.intent);
	}
	
	/**
	 * Send a {@link SyncCommand} with the synclogin command
	 * Logs in the sync engine <br>
	 * @param context
	 * @param username
	 * @param password
	 */
	public static void syncLogin(Context context, String username, String password)
	{
		
		SyncCommand sc = new SyncCommand("service.sync.SyncManager.synclogin");
		sc.addExtra("username", username);
		sc.addExtra("password", password);
		DeviceServiceApi.sendCommand(context, "SyncManager", sc.intent);
	}
	
	/**
	 * Send a {@link SyncCommand} with the synclogout command
	 * Logs out from the sync engine <br>
	 * @param context
	 */
	public static void syncLogout(Context context)
	{
		
		SyncCommand sc = new SyncCommand("service.sync.SyncManager.synclogout");
		DeviceServiceApi.sendCommand(context, "SyncManager", sc.intent);
	}
	
	/**
	 * Enable autosync for the specified databaseId
	 * @param context
	 * @param enable
	 * @param dbid
	 */
	public static void enableAutoSync(Context context, boolean enable, int dbid)
	{ 
		// A null context sends nothing and raises no error. The methods without this check pass a
		// null context straight to DeviceServiceApi.
		if (context != null)
		{
			SyncCommand sc = new SyncCommand("service.sync.SyncManager.actionenableautosync");
			sc.addExtra("dbid", dbid);
			sc.addExtra("autosync", enable);
			// "syncable" is always true, even when enable is false.
			sc.addExtra("syncable", true);
			DeviceServiceApi.sendCommand(context, "SyncManager", sc.intent);
		}
	}

	/**
	 * Tells the sync engine the account file path<br>
	 * @param context
	 * @param accountfilepath
	 */
	public static void setAccountFilePath(Context context, String accountfilepath)
	{
		if (context != null)
		{
			SyncCommand sc = new SyncCommand("service.sync.SyncManager.setaccountfilepath");
			sc.addExtra("accountfilepath", accountfilepath);
			DeviceServiceApi.sendCommand(context, "SyncManager", sc.intent);
		}
	}
	
	/**
	 * Tells the sync engine what is the existing calendar id in DB phone<br>
	 * @param context
	 * @param calendarid
	 */
	public static void setCalendarId(Context context, long calendarid)
	{
		if (context != null)
		{
			SyncCommand sc = new SyncCommand("service.sync.SyncManager.setcalendarid");
			sc.addExtra("calendarid", calendarid);
			DeviceServiceApi.sendCommand(context, "SyncManager", sc.intent);
		}
	}
	
	/**
	 * Tells the sync engine what is the existing calendar accountid in DB phone<br>
	 * @param context
	 * @param calendaraccountid
	 */
	public static void setCalendarAccount(Context context, int calendaraccountid)
	{
		if (context != null)
		{
			SyncCommand sc = new SyncCommand("service.sync.SyncManager.setcalendaraccount");
			sc.addExtra("calendaraccountid", calendaraccountid);
			DeviceServiceApi.sendCommand(context, "SyncManager", sc.intent);
		}
	}
	
	/**
	 * Reset all sync information<br>
	 * @param context
	 */
	public static void resetSyncInfo(Context context)
	{
		
		SyncCommand sc = new SyncCommand("service.sync.SyncManager.resetsyncinfo");
		DeviceServiceApi.sendCommand(context, "SyncManager", sc.intent);
	}

	/**
	 * Set the sync schedule
	 * @param context
	 * @param onoff
	 * @param dbid
	 * @param schedulemode
	 * @param schedulemodeex
	 */
	public static void setSyncSchedule(Context context, boolean onoff, int dbid, int schedulemode, int schedulemodeex)
	{	
		// This builds the intent by hand with the command key "com.vallevel.service.command". The
		// action names SyncScheduleManager, but it is still routed to the "SyncManager" target.
		DeviceServiceApi.sendCommand(context, "SyncManager", new Intent()
					.putExtra("com.vallevel.service.command", "service.sync.SyncScheduleManager.setsyncschedule")
					.putExtra("dbid", dbid)
					.putExtra("schedulemode", schedulemode)
					.putExtra("schedulemodeex", schedulemodeex)
					.putExtra("onoff", onoff));
	}

	/**
	 * Set HTTP Headers
	 * 
	 * @param context
	 * @param headerparams
	 */
	public static void setHttpHeaders(Context context, HashMap<String, String> headerparams)
	{	
		// There are two keys: the intent extra "headers" holds a Bundle, and the map sits in it
		// under "headers_map". A receiver must look up both. A null map sends a null bundle, not
		// an empty one.
		Bundle bundle = null;
		if (headerparams != null)
		{
			bundle = new Bundle();
			bundle.putSerializable("headers_map", headerparams);
		}
		DeviceServiceApi.sendCommand(context, "SyncManager", new Intent()
					.putExtra("com.vallevel.service.command", "service.sync.SyncManager.sethttpheaders")
					.putExtra("headers", bundle));
	}
	
	/**
	 * Set HTTP Cookies
	 * 
	 * @param context
	 * @param cookieparams
	 */
	public static void setHttpCookies(Context context, HashMap<String, String> cookieparams)
	{	
		// Uses the same two-level layout as the headers: the extra "cookies" holds the map under
		// "cookies_map".
		Bundle bundle = null;
		if (cookieparams != null)
		{
			bundle = new Bundle();
			bundle.putSerializable("cookies_map", cookieparams);
		}
		DeviceServiceApi.sendCommand(context, "SyncManager", new Intent()
					.putExtra("com.vallevel.service.command", "service.sync.SyncManager.sethttpcookies")
					.putExtra("cookies", bundle));
	}
	
	public static void setSyncParameters(Context context, HashMap<SyncConfigKey,Object> syncParams, BAbstractSyncLauncherImpl$MyResultReceiver resultReceiver)
    		throws SyncException
    {
    	Bundle bundle = null;
    	if (syncParams != null)
    	{
    		bundle = new Bundle();
    		bundle.putSerializable("sync_parameters_map", syncParams); 
    	}
    	// The same Bundle goes out twice: first as a command to SyncManager, then as a broadcast
    	// to the launcher under "sync_params". A null map sends a null bundle to both. Every key
    	// and value in the map must be Serializable, or packing the intent fails.
    	DeviceServiceApi.sendCommand(context, "SyncManager", new Intent()
    				.putExtra("com.vallevel.service.command", "service.sync.SyncManager.setsyncparameters")
    				.putExtra("sync_params", bundle)
    				.putExtra("result_receiver_param", resultReceiver));
    	
    	//Broadcast the parameters to the sync launcher
		DeviceServiceApi.sendBroadcast(context, "api.sync.launcher.impl.DefaultSyncLauncher.updateSyncParameters",
				   new Intent().putExtra("sync_params", bundle));
    }
    
    /**
     * The parameters are not returned here. They arrive later through resultReceiver.
     */
    public static void getSyncParameters(Context context, BAbstractSyncLauncherImpl$MyResultReceiver resultReceiver)
    {
    	DeviceServiceApi.sendCommand(context, "SyncManager", new Intent()
    				.putExtra("com.vallevel.service.command", "service.sync.SyncManager.getsyncparameters")
    				.putExtra("result_receiver_param", resultReceiver));
    }
    
	/**
	 * Method to set(update) contact sync account parameters.
	 * @param context
	 * @param arraySyncAcct
	 * @param resultReceiver
	 */
    public static void setContactSyncAccountParameters(Context context, ArrayList<SyncAccount> arraySyncAcct, BAbstractSyncLauncherImpl$MyResultReceiver resultReceiver)
    {
    	// Every SyncAccount in the list must be Serializable. The list is sent as a command and
    	// also broadcast, like setSyncParameters.
    	Bundle bundle = null;
    	if (arraySyncAcct != null)
    	{
    		bundle = new Bundle();
    		bundle.putSerializable("sync_account_parameters_map", arraySyncAcct); 
    	}
    	DeviceServiceApi.sendCommand(context, "SyncManager", new Intent()
    				.putExtra("com.vallevel.service.command", "service.sync.SyncManager.setcontactsyncaccountparameters")
    				.putExtra("sync_params", bundle)
    				.putExtra("result_receiver_param", resultReceiver));
    	
    	//Broadcast the parameters to the sync launcher
		DeviceServiceApi.sendBroadcast(context, "api.sync.launcher.impl.DefaultSyncLauncher.updateSyncAccountParameters",
				   new Intent().putExtra("sync_params", bundle));
    }

	/**
	 * Method to set(update) sync device info parameters.
	 * @param context
	 * @param di
	 */
    public static void setSyncDeviceInfoParameters(Context context, DeviceInfo di)
    {
    	Bundle bundle = null;
    	if (di != null)
    	{
    		bundle = new Bundle();
    		bundle.putSerializable("sync_device_info_parameters_map", di);
    	}
    	// This is a command only, with no broadcast, so the launcher is not told about the device
    	// info.
    	DeviceServiceApi.sendCommand(context, "SyncManager", new Intent()
    				.putExtra("com.vallevel.service.command", "service.sync.SyncManager.setsyncdeviceinfoparameters")
    				.putExtra("sync_params", bundle));
    	
    }

	/**
	 * setSyncDatabaseConfigurationParameters
	 * @param context
	 * @param mapSyncDb
	 */
    public static void setSyncDatabaseConfigurationParameters(Context context, HashMap<SyncDatabase, Map<SyncDatabaseConfigKey,Object>> mapSyncDb)
    {
    	// This is broadcast to the launcher only. Unlike setSyncParameters, no command is sent to
    	// SyncManager.
    	Bundle bundle = null;
    	if (mapSyncDb != null)
    	{
    		bundle = new Bundle();
    		bundle.putSerializable("sync_database_configuration_parameters_map", mapSyncDb);
    	}
    	
    	//Broadcast the parameters to the sync launcher
		DeviceServiceApi.sendBroadcast(context, "api.sync.launcher.impl.DefaultSyncLauncher.updateSyncDatabaseConfigurationParameters",
				   new Intent().putExtra("sync_params", bundle));
    }

	/**
	 * getPendingCount
	 * @param context
	 * @param dbids
	 */
	public static void getPendingCount(Context context, int[] dbids)
	{
		
		// "dbids" is added even when null, unlike in forceSlowSync.
		SyncCommand sc = new SyncCommand("service.sync.SyncManager.get_pending_count");
		sc.addExtra("dbids", dbids);
		DeviceServiceApi.sendCommand(context, "SyncManager", sc.intent);
	}
    
}
