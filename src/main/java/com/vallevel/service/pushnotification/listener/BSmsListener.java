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
import com.vallevel.service.pushnotification.parameters.SmsParameters;

import java.util.List;
import java.util.Map;

/**
 * Class managing short messages
 */
public class BSmsListener extends BAbstractDataListener implements INotificationObserver, BSmsReceiver.ISmsEventListener
{
	/**
	 * The && false makes this always false, so LOCAL_DEBUG logging never runs.
	 */
	private static final boolean LOCAL_DEBUG = CoreConfig.DEBUG && false;
	private static final String TAG = "BSmsListener - ";

	// Manager for SMS events
	private BSmsReceiver _smsReceiver = null;

	/**
	 * Is the observer registered to the BSmsReceiver
	 */
	private boolean _bIsRegistered = false;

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

		super.onCreate(a_Context, a_SharedPref);

		// This must be assigned before enable(true) below, which registers with this receiver.
		_smsReceiver = new BSmsReceiver(_context, a_SharedPref);

		// start the observer
		this.enable(true);

	}

	/**
	 * enable the observer
	 * 
	 * @param a_Enable
	 */
	@Override
	public void enable(boolean a_Enable)
	{
		// _bIsRegistered makes this idempotent: repeating the current state never registers or
		// unregisters twice. _smsReceiver is used unchecked, so onCreate must have run first.
		if (a_Enable && !_bIsRegistered)
		{
			if (LOCAL_DEBUG) 
				Log.i(CoreConfig.serviceName, TAG + "enable: adding");
			_smsReceiver.registerSmsEventListener(this);
			_bIsRegistered = true;
		}
		else if (!a_Enable && _bIsRegistered)
		{
			if (LOCAL_DEBUG) 
				Log.i(CoreConfig.serviceName, TAG + "enable: removing");
			_smsReceiver.unregisterSmsEventListener(this);
			_bIsRegistered = false;
		}
		else
		{
			if (LOCAL_DEBUG) 
				Log.i(CoreConfig.serviceName, TAG + "enable: observer already in that state=" + a_Enable);
		}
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
			Log.i(CoreConfig.serviceName, TAG + "isEnabled " + _bIsRegistered);
		return _bIsRegistered;
	}

	/**
	 * onDestroy method
	 */
	@Override
	public void onDestroy()
	{
		// unregister the observer.
		enable(false);

		// This listener is unregistered above before the receiver is closed.
		_smsReceiver.close();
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
			// Only SMS_RECEIVED is forwarded to the receiver. Other commands are ignored.
			if (l_Cmd.equals("cmd.SMS_RECEIVED"))
			{
				if (CoreConfig.DEBUG)
					Log.v(CoreConfig.serviceName, TAG + "onNewCommand cmd " + l_Cmd);
				if (_smsReceiver != null)
					_smsReceiver.onNewCommand(a_Intent);
			}
		}
	}


	/**
	 * set the manager of the observer
	 * 
	 * @param a_Manager
	 *            the manager that instantiate this observer
	 */
	@Override
	public void setManager(BAbstractObserversManager a_Manager)
	{
		// The manager must be a PushNotificationManager, or this cast throws ClassCastException.
		_pushNotificationManager = (PushNotificationManager) a_Manager;
	}

	/**
	 * handle the received sms
	 * 
	 * @param a_Parameters
	 *            data of the sms
	 */
	@Override
	public boolean handleSms(SmsParameters a_Parameters)
	{
		if (LOCAL_DEBUG)
			Log.i(CoreConfig.serviceName, TAG + "handleSms: message=" + a_Parameters.messageBody);


		// The result of the base class handleMessage is returned to the receiver unchanged.
		return handleMessage(a_Parameters);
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
