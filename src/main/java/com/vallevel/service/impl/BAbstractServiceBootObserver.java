/*
 * Turns boot, app-run, package-replaced, schedule-alarm, push-data and connectivity broadcasts
 * into a start request for the device service. Each recognised intent is marked either with a
 * background-check flag or with a command name, and the last three kinds also get a service
 * factory name. The intent is then handed to DeviceServiceApi.startService; the background-check
 * cases and unlisted actions go with a null factory. Subclasses must set both resource ids to
 * positive values, or each broadcast is only logged and dropped. Any exception thrown while
 * handling a broadcast is logged, not rethrown.
 */
package com.vallevel.service.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.DeviceService;
import com.vallevel.service.DeviceServiceApi;

/**
 * Abstract service, boot observer
 */
public abstract class BAbstractServiceBootObserver extends BroadcastReceiver {

    private static final boolean LOCAL_DEBUG = DeviceService.debugEnabled;
    private static final String TAG = "BAbstractServiceBootObserver - ";
    
    /**
     * Parameter to run the service
     */
    protected static final String ACTION_RUN_APP = "RUN_APP";

    /**
     * Resource ids passed through to startService; the value -1 means unset, and onReceive then
     * refuses to forward.
     */
    protected int _iresServicefactory = -1;
    protected int _iresAccount = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;

        if (LOCAL_DEBUG) {
        	if (LOCAL_DEBUG) Log.d(CoreConfig.serviceName, TAG + " onReceive =" + intent.describeContents());
        }
		try {
            if ((_iresServicefactory <= 0) || (_iresAccount <= 0)) {
                Log.e(CoreConfig.serviceName, TAG + "onReceive = Servicefactory Not defined");
                return;
            }
			
			// A null action makes compareToIgnoreCase throw, and the catch below logs it.
			String action = intent.getAction();
			String serviceFactory = null;
			// Boot and the app's own RUN_APP action, resolved through DeviceServiceApi.getAction,
			// only ask the service to check whether background work is needed.
			if (action.compareToIgnoreCase(Intent.ACTION_BOOT_COMPLETED) == 0 || action.compareToIgnoreCase(DeviceServiceApi.getAction(context, ACTION_RUN_APP)) == 0) {
				if (CoreConfig.DEBUG) {
				    if (LOCAL_DEBUG) Log.i(CoreConfig.serviceName, TAG + "onReceive = ACTION_BOOT_COMPLETED or ACTION_RUN_APP, need to check "+CoreConfig.serviceName+" required for background");
				}
				intent.putExtra("checkbackgroundrequired", true);
			} else if (action.compareToIgnoreCase(Intent.ACTION_MY_PACKAGE_REPLACED) == 0) {
			    if (CoreConfig.DEBUG) {
			        if (LOCAL_DEBUG) Log.i(CoreConfig.serviceName, TAG + "onReceive = ACTION_MY_PACKAGE_REPLACED, need to check "+CoreConfig.serviceName+" required for background");
                }
				 intent.putExtra("checkbackgroundrequired", true);
			} else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
				// This broadcast names the package in its data URI as package:<name>. Only a
				// replacement of this app sets the flag; for other packages the intent is
				// forwarded without it.
				String packageName=intent.getData().getSchemeSpecificPart();
	            if (packageName.equals(context.getPackageName())) {
	                if (CoreConfig.DEBUG){
	                    if (LOCAL_DEBUG ) Log.i(CoreConfig.serviceName, TAG + "onReceive = ACTION_PACKAGE_REPLACED, need to check "+CoreConfig.serviceName+" required for background");
	                }
	                intent.putExtra("checkbackgroundrequired", true);
	            }
			} else if (action.compareToIgnoreCase(DeviceServiceApi.getAction(context, "service.sync.ScheduleManager.reminderalarm")) == 0) {
			    if (CoreConfig.DEBUG) {
			        if (LOCAL_DEBUG) Log.i(CoreConfig.serviceName, TAG + "onReceive = reminderalarm");
			    } 
			    intent.putExtra("com.vallevel.service.command", "service.sync.ScheduleManager.COMMAND_REMINDER_ALARM");
			    serviceFactory = "ScheduleManager";
			} else if (action.compareToIgnoreCase(DeviceServiceApi.getAction(context, "service.pushnotification.cgm.receiveddata")) == 0)  {
				intent.putExtra("com.vallevel.service.command", "pushnotification_cmd_RECEIVE_DATA");
				serviceFactory = "PushNotificationManager";
			} else if (action.compareToIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION) == 0 || action.compareToIgnoreCase(WifiManager.WIFI_STATE_CHANGED_ACTION) == 0) {
				intent.putExtra("com.vallevel.service.command", "service.NetworkManager.COMMAND_CONNECTIVITY");
				serviceFactory = "NetworkManager";
			}
			
			DeviceServiceApi.startService(context, _iresServicefactory, _iresAccount, serviceFactory, intent);
		} catch (Throwable e) {
		    Log.e(CoreConfig.serviceName, TAG + "exception ", e);
		}
    }
}
