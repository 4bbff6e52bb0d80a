/*
 * Forwards incoming SMS, data SMS, WAP push and MMS broadcasts to the device service. Each
 * recognised action gets a command extra naming the message kind and is sent with the
 * PushNotificationManager factory. A WAP push carrying the MMS MIME type becomes an MMS command;
 * any other WAP push becomes a plain WAP push command. Subclasses must set both resource ids to
 * positive values first, and unrecognised actions are forwarded with no command and a null
 * factory. Nothing here catches exceptions.
 */
package com.vallevel.service.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.DeviceService;
import com.vallevel.service.DeviceServiceApi;

/**
 * Abstract service, system push observer
 */
public abstract class BAbstractSystemPushObserver extends BroadcastReceiver {

    private static final boolean LOCAL_DEBUG = DeviceService.debugEnabled;
    private static final String TAG = "BAbstractSystemPushObserver - ";

    protected static final String MMS_DATA_TYPE = "application/vnd.wap.mms-message";
    
    protected static final String ACTION_DATA_SMS = "android.intent.action.DATA_SMS_RECEIVED";
    protected static final String ACTION_SMS = "android.provider.Telephony.SMS_RECEIVED";
    protected static final String ACTION_SMS2 = "android.provider.telephony.SMS_RECEIVED";
    
    protected static final String ACTION_WAP_PUSH = "android.provider.Telephony.WAP_PUSH_RECEIVED";
    protected static final String ACTION_WAP_PUSH_DS_NOTI = "android.provider.Telephony.WAP_PUSH_DS_NOTI_RECEIVED";

    /**
     * Resource ids passed through to startService; the value -1 means unset, and onReceive then
     * drops the broadcast.
     */
    protected int _iresServicefactory = -1;
    protected int _iresAccount = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        
        if (LOCAL_DEBUG) {
            if (LOCAL_DEBUG) Log.d(CoreConfig.serviceName, TAG + " onReceive =" + intent.getAction());
        }

        if (_iresServicefactory <= 0 || _iresAccount <= 0) {
            Log.e(CoreConfig.serviceName, "BootObserver - onReceive = Servicefactory Not defined");
            return;
        }

        // Actions are compared ignoring case, so ACTION_SMS and ACTION_SMS2 match the same
        // broadcasts. A null action, or a null type on a WAP push, throws NullPointerException out
        // of onReceive.
        String action = intent.getAction();
        String type = intent.getType();
        if (action.compareToIgnoreCase(ACTION_DATA_SMS) == 0 || action.compareToIgnoreCase(ACTION_SMS) == 0 || action.compareToIgnoreCase(ACTION_SMS2) == 0) {
            if (CoreConfig.DEBUG) {
                if (LOCAL_DEBUG) Log.i(CoreConfig.serviceName, TAG + "onReceive = SMS_RECEIVED");
            }
            intent.putExtra("com.vallevel.service.command", "cmd.SMS_RECEIVED");
        } else if (action.compareToIgnoreCase(ACTION_WAP_PUSH) == 0) {
            // Android delivers MMS notifications as WAP pushes with this MIME type, so they are
            // split off here.
            if (type.equals(MMS_DATA_TYPE)) {
                if (CoreConfig.DEBUG) {
                    if (LOCAL_DEBUG) Log.i(CoreConfig.serviceName, TAG + "onReceive = MMS_RECEIVED");
                }
                intent.putExtra("com.vallevel.service.command", "cmd.MMS_RECEIVED");
            } else {
                if (CoreConfig.DEBUG) {
                    if (LOCAL_DEBUG) Log.i(CoreConfig.serviceName, TAG + "onReceive = WAP_PUSH_RECEIVED");
                }
                intent.putExtra("com.vallevel.service.command", "cmd.WAP_PUSH_RECEIVED");
            }
        } else if (action.compareToIgnoreCase(ACTION_WAP_PUSH_DS_NOTI) == 0) {
            if (CoreConfig.DEBUG) {
                if (LOCAL_DEBUG) Log.i(CoreConfig.serviceName, TAG + "onReceive = WAP_PUSH_DS_RECEIVED");
            }
            intent.putExtra("com.vallevel.service.command", "cmd.WAP_PUSH_RECEIVED");
        }

        // Unknown actions are forwarded without a service factory
        String serviceFactory = null;
        // Repeats the action tests above to choose the factory, and every matched action maps to
        // PushNotificationManager. Any action added to the first chain must also be added here, or
        // it goes out with a null factory.
        if (action.compareToIgnoreCase(ACTION_DATA_SMS) == 0 || action.compareToIgnoreCase(ACTION_SMS) == 0 || action.compareToIgnoreCase(ACTION_SMS2) == 0) {
        	serviceFactory = "PushNotificationManager";
        } else if (action.compareToIgnoreCase(ACTION_WAP_PUSH) == 0) {
        	serviceFactory = "PushNotificationManager";
        } else if (action.compareToIgnoreCase(ACTION_WAP_PUSH_DS_NOTI) == 0) {
        	serviceFactory = "PushNotificationManager";
        }
        DeviceServiceApi.startService(context, _iresServicefactory, _iresAccount, serviceFactory, intent);
    }
}
