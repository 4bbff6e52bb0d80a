package com.vallevel.service.pushnotification.listener;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.BAbstractObserversManager;
import com.vallevel.service.BAbstractObserversManager.INotificationObserver;
import com.vallevel.service.pushnotification.PushNotificationManager;
import com.vallevel.service.pushnotification.PushNotificationManager.PushNotificationCommand;
import com.vallevel.service.pushnotification.PushNotificationManager.PushNotificationTransport;
import com.vallevel.service.pushnotification.parameters.GcmPushCommand;
import com.vallevel.service.pushnotification.parameters.MessageParameters;
import com.vallevel.service.pushnotification.parameters.SmsParameters;

import java.util.Map;

/**
 * Class managing GCM messages data
 */
public class BGcmListener extends BAbstractDataListener implements INotificationObserver
{
	/**
	 * The && false makes this constant always false, so every LOCAL_DEBUG block is skipped. Logs
	 * guarded only by CoreConfig.DEBUG still appear.
	 */
	private static final boolean LOCAL_DEBUG = CoreConfig.DEBUG && false;
	private static final String TAG = "BGcmListener - ";

	/**
	 * These are the extra keys onData reads from the GCM intent. Every value arrives as a string,
	 * and onData parses the numeric ones itself.
	 */
	public final static String INTENT_PARAM_COMMAND = "CMD";
	public final static String INTENT_PARAM_GUID = "GUID";
	public final static String INTENT_PARAM_BEGIN = "BEGIN";
	public final static String INTENT_PARAM_DUE = "DUE";
	public final static String INTENT_PARAM_DATE = "DATE";
	public final static String INTENT_PARAM_TO = "TO";
	public final static String INTENT_PARAM_MESSAGE_BODY = "BODY";
	public final static String INTENT_PARAM_STA = "STA";
	public final static String INTENT_PARAM_FROM = "FROM";
	
	// Manager for the GCM broadcast intent
	private BGcmIntentReceiver _gcmIntentReceiver = null;

	/**
	 * onCreate method
	 * 
	 * @param a_Context
	 *            global app context
	 * @param a_SharedPref
	 *            global user preferences
	 */
	@Override
	public void onCreate(Context a_Context, Map<String, String> a_SharedPref)
	{
		if (LOCAL_DEBUG)
			Log.i(CoreConfig.serviceName, TAG + "onCreate");

		// The base class is set up before the receiver is created and handed this listener.
		super.onCreate(a_Context, a_SharedPref);

		_gcmIntentReceiver = new BGcmIntentReceiver();
		// onDestroy and onNewCommand use this receiver without a null check, so onCreate must run
		// before either of them.
		_gcmIntentReceiver.onCreate(a_Context, a_SharedPref, this);
	}

	/**
	 * onDestroy method
	 */
	@Override
	public void onDestroy()
	{
		if (LOCAL_DEBUG)
			Log.i(CoreConfig.serviceName, TAG + "onDestroy");

		_gcmIntentReceiver.onDestroy();
	}

	/**
	 * set the manager of the observer
	 * 
	 * @param a_Manager
	 */
	@Override
	public void setManager(BAbstractObserversManager a_Manager)
	{
		if (LOCAL_DEBUG)
			Log.i(CoreConfig.serviceName, TAG + "setManager");
		// The manager must be a PushNotificationManager. Any other BAbstractObserversManager
		// throws ClassCastException here.
		_pushNotificationManager = (PushNotificationManager) a_Manager;
	}

	/**
	 * enable the observer (does nothing for GCM)
	 * 
	 * @param a_Enable
	 */
	@Override
	public void enable(boolean a_Enable)
	{
		if (LOCAL_DEBUG)
			Log.i(CoreConfig.serviceName, TAG + "enable");
	}

	/**
	 * check if observer is enabled
	 * 
	 * @return Returns true if enabled
	 */
	@Override
	public boolean isEnabled()
	{
		if (LOCAL_DEBUG)
			Log.i(CoreConfig.serviceName, TAG + "isEnabled: res=" + false);
		// This always reports disabled. enable() changes nothing, so the result never varies.
		return false;
	}

	/**
	 * onNewCommand method
	 * 
	 * @param a_Intent the intent for command 
	 */
	@Override
	public void onNewCommand(Intent a_Intent)
	{
		if (LOCAL_DEBUG)
			Log.i(CoreConfig.serviceName, TAG + "onNewCommand");		

		if (a_Intent != null)
		{
			// Check for command values
			String l_Cmd = a_Intent.getStringExtra("com.vallevel.service.command");
			// Only these two command strings are acted on. Any other value is ignored.
			if (l_Cmd.equals("pushnotification_cmd.INIT_GCM"))
			{
				if (CoreConfig.DEBUG)
					Log.v(CoreConfig.serviceName, TAG + "onNewCommand cmd " + l_Cmd);
				_gcmIntentReceiver.initGCM(_context);
			}
			else if (l_Cmd.equals("pushnotification_cmd_RECEIVE_DATA"))
			{
				if (CoreConfig.DEBUG)
					Log.v(CoreConfig.serviceName, TAG + "onNewCommand cmd " + l_Cmd);
				_gcmIntentReceiver.receiveData(a_Intent);
			}
		}
	}

	/**
	 * SMS data goes through the base class handleMessage. The result is only logged, so an
	 * unhandled message is dropped here.
	 */
	public void onSmsData(SmsParameters a_Parameters)
	{
		
		if (CoreConfig.DEBUG) Log.v(CoreConfig.serviceName, TAG + "onSmsData");

		if (a_Parameters != null)
		{
			if (LOCAL_DEBUG) 
				Log.i(CoreConfig.serviceName, TAG + "onSmsData: data=" + a_Parameters.messageBody);
			if (handleMessage(a_Parameters))
			{
				if (LOCAL_DEBUG) 
					Log.v(CoreConfig.serviceName, TAG + "onSmsData: message handled");
			}
			else
			{
				if (LOCAL_DEBUG) 
					Log.d(CoreConfig.serviceName, TAG + "onSmsData: message not handled");
			}
		}
		else
		{
			Log.w(CoreConfig.serviceName, TAG + "onData - data is null");
		}
	}
	
	/**
	 * Treat the received push notification from gcm
	 * 
	 * @param a_Data : Intent to be treated
	 */
	public void onData(Intent a_Data)
	{
		if (CoreConfig.DEBUG) Log.v(CoreConfig.serviceName, TAG + "onData: data = " + a_Data);

		if (a_Data != null)
		{		
			String l_Cmd = a_Data.getStringExtra(INTENT_PARAM_COMMAND);
			// An absent or empty CMD is ignored. Otherwise CMD must be a decimal integer that is
			// compared with GcmPushCommand ordinals. The declaration order of that enum is
			// therefore part of the message format, and reordering it remaps every command. A
			// value that matches no branch is dropped without a log.
			if (!TextUtils.isEmpty(l_Cmd))
			{
				if (Integer.parseInt(l_Cmd) == GcmPushCommand.SEND_MESSAGE.ordinal())
				{
					// Only emptiness of GUID is checked before it is parsed as a long. For
					// example, "42" gives 42L.
					if(!TextUtils.isEmpty(a_Data.getStringExtra(INTENT_PARAM_GUID)))
					{
						MessageParameters params = new MessageParameters();
						params.command = GcmPushCommand.SEND_MESSAGE;
						params.guid = Long.parseLong(a_Data.getStringExtra(INTENT_PARAM_GUID));
						params.to = a_Data.getStringExtra(INTENT_PARAM_TO);
						params.body = a_Data.getStringExtra(INTENT_PARAM_MESSAGE_BODY);
						_pushNotificationManager.dispatchNotification(PushNotificationCommand.MESSAGE_GCM,
								PushNotificationTransport.GCM, params);
					}
					else
					{
						Log.e(CoreConfig.serviceName, TAG + "onData: invalid guid");
					}
				}
				else if (Integer.parseInt(l_Cmd) == GcmPushCommand.CALL_LOG_RECEIVED.ordinal())
				{
					if(!TextUtils.isEmpty(a_Data.getStringExtra(INTENT_PARAM_GUID)))
					{
						MessageParameters params = new MessageParameters();
						params.command = GcmPushCommand.CALL_LOG_RECEIVED;
						params.guid = Long.parseLong(a_Data.getStringExtra(INTENT_PARAM_GUID));
						params.to = a_Data.getStringExtra(INTENT_PARAM_TO);
						params.from = a_Data.getStringExtra(INTENT_PARAM_FROM);
						// The BEGIN extra is stored in params.date. DUE is parsed as a long and
						// must be numeric.
						params.date = a_Data.getStringExtra(INTENT_PARAM_BEGIN);
						params.due = Long.parseLong(a_Data.getStringExtra(INTENT_PARAM_DUE));
						_pushNotificationManager.dispatchNotification(PushNotificationCommand.MESSAGE_GCM,
								PushNotificationTransport.GCM, params);
					}
					else
					{
						Log.e(CoreConfig.serviceName, TAG + "onData: invalid guid");
					}
				}
				else if (Integer.parseInt(l_Cmd) == GcmPushCommand.MESSAGE_RECEIVED.ordinal())
				{
					if(!TextUtils.isEmpty(a_Data.getStringExtra(INTENT_PARAM_GUID)))
					{
						MessageParameters params = new MessageParameters();
						params.command = GcmPushCommand.MESSAGE_RECEIVED;
						params.guid = Long.parseLong(a_Data.getStringExtra(INTENT_PARAM_GUID));
						params.to = a_Data.getStringExtra(INTENT_PARAM_TO);
						params.body = a_Data.getStringExtra(INTENT_PARAM_MESSAGE_BODY);
						params.from = a_Data.getStringExtra(INTENT_PARAM_FROM);
						params.date = a_Data.getStringExtra(INTENT_PARAM_DATE);
						_pushNotificationManager.dispatchNotification(PushNotificationCommand.MESSAGE_GCM,
								PushNotificationTransport.GCM, params);
					}
					else
					{
						Log.e(CoreConfig.serviceName, TAG + "onData: invalid guid");
					}
				}
				else if (Integer.parseInt(l_Cmd) == GcmPushCommand.MESSAGE_SENT.ordinal())
				{
					if(!TextUtils.isEmpty(a_Data.getStringExtra(INTENT_PARAM_GUID)))
					{
						MessageParameters params = new MessageParameters();
						params.command = GcmPushCommand.MESSAGE_SENT;
						params.guid = Long.parseLong(a_Data.getStringExtra(INTENT_PARAM_GUID));
						// STA is parsed as an int status and must be numeric.
						params.status = Integer.parseInt(a_Data.getStringExtra(INTENT_PARAM_STA));
						_pushNotificationManager.dispatchNotification(PushNotificationCommand.MESSAGE_GCM,
								PushNotificationTransport.GCM, params);
					}
					else
					{
						Log.e(CoreConfig.serviceName, TAG + "onData: invalid guid");
					}
				}
				else if (Integer.parseInt(l_Cmd) == GcmPushCommand.REFRESH_DEVICE_INFO.ordinal())
				{
					// Refresh commands read no extras, so only the command is set.
					MessageParameters params = new MessageParameters();
					params.command = GcmPushCommand.REFRESH_DEVICE_INFO;
					_pushNotificationManager.dispatchNotification(PushNotificationCommand.MESSAGE_GCM,
							PushNotificationTransport.GCM, params);
				}
				else if (Integer.parseInt(l_Cmd) == GcmPushCommand.REFRESH_CALL_LOG.ordinal())
				{
					MessageParameters params = new MessageParameters();
					params.command = GcmPushCommand.REFRESH_CALL_LOG;
					_pushNotificationManager.dispatchNotification(PushNotificationCommand.MESSAGE_GCM,
							PushNotificationTransport.GCM, params);
				}
				else if (Integer.parseInt(l_Cmd) == GcmPushCommand.REFRESH_MESSAGES.ordinal())
				{
					MessageParameters params = new MessageParameters();
					params.command = GcmPushCommand.REFRESH_MESSAGES;
					_pushNotificationManager.dispatchNotification(PushNotificationCommand.MESSAGE_GCM,
							PushNotificationTransport.GCM, params);
				}
				else if (Integer.parseInt(l_Cmd) == GcmPushCommand.CALL.ordinal())
				{
					// CALL needs only TO. No GUID is read for it.
					if(!TextUtils.isEmpty(a_Data.getStringExtra(INTENT_PARAM_TO)))
					{
						MessageParameters params = new MessageParameters();
						params.command = GcmPushCommand.CALL;
						params.to = a_Data.getStringExtra(INTENT_PARAM_TO);
						_pushNotificationManager.dispatchNotification(PushNotificationCommand.MESSAGE_GCM,
								PushNotificationTransport.GCM, params);
					}
					else
					{
						Log.e(CoreConfig.serviceName, TAG + "onData - one parameter is missing: param TO is null");
					}
				}
			}
		}
		else
		{
			Log.w(CoreConfig.serviceName, TAG + "onData - data is null");
		}
	}
	
	/**
	 * Send gcm token to push notification manager
	 * 
	 * @param a_GcmId
	 *            GCM token of device
	 */
	public void setGcmToken(String a_GcmId)
	{
		if (LOCAL_DEBUG)
			Log.v(CoreConfig.serviceName, TAG + "setGcmToken");
		
		// Before setManager has been called, the token is neither forwarded nor kept.
		if (_pushNotificationManager != null)
		{
			_pushNotificationManager.dispatchNotification(PushNotificationCommand.SET_GCM_TOKEN, PushNotificationTransport.GCM, a_GcmId);
		}
		
	}
}
