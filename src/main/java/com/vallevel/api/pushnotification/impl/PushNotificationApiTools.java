/*
 * Static mappers from the integer and enum values carried in service intents to the public
 * push-notification enums that DefaultPushNotification.onApiEvent places in its notifications.
 * Each method returns null for any input it has no case for, and the caller stores that null
 * unchanged.
 */
package com.vallevel.api.pushnotification.impl;

import android.util.Log;

import com.vallevel.api.pushnotification.PushNotificationCmd;
import com.vallevel.api.pushnotification.PushNotificationRetCode;
import com.vallevel.api.pushnotification.PushNotificationState;
import com.vallevel.app.CoreConfig;
import com.vallevel.service.pushnotification.PushNotificationManager.PushNotificationCommand;

/**
 * PushNotification API Tools.
 */
public class PushNotificationApiTools {

	/**
	 * Reuses DefaultPushNotification's flag, so both classes switch their logging on and off
	 * together.
	 */
	private static final boolean debug = DefaultPushNotification.debug;

    /**
     *
     * @param errorCode  the state value sent by the service
     * @return the corresponding state
     */
    public static PushNotificationState getPushNotificationState(int errorCode)
    {
    	PushNotificationState retour=null;

    	if(debug) Log.d(CoreConfig.serviceName, "PushNotificationApiTools - PushNotificationState of " + errorCode);

		// The value here is the state extra, not an error code: 0 gives PARSING, 1 gives
		// PROCESSING, and for example 7 gives null.
		switch (errorCode)
		{
		case 0:
				retour = PushNotificationState.PUSH_NOTIFICATION_PARSING;
				break;
		case 1:
			retour = PushNotificationState.PUSH_NOTIFICATION_PROCESSING;
			break;
		}

    	return retour;
    }

    /**
     *
     * @param cmd  the service command
     * @return the corresponding Cmd
     */
    public static PushNotificationCmd getPushNotificationCmd(PushNotificationCommand cmd)
    {
    	PushNotificationCmd retour=null;

    	if(debug) Log.d(CoreConfig.serviceName, "PushNotificationApiTools - PushNotificationCmd of " + cmd);

    	// Switching on an enum dereferences it, so cmd must not be null; SYNC maps to SYNC,
    	// SET_GCM_TOKEN maps to INIT_GCM, and every other command maps to null.
    	switch (cmd) {
		case SYNC:
			retour = PushNotificationCmd.SYNC;
			break;
		case SET_GCM_TOKEN:
			retour = PushNotificationCmd.INIT_GCM;
		default:
			break;
		}

    	return retour;
    }


    public static PushNotificationRetCode getPushNotificationRetCode(int errorCode)
    {
    	PushNotificationRetCode retour=null;

    	if(debug) Log.d(CoreConfig.serviceName, "PushNotificationApiTools - getPushNotificationRetCode of " + errorCode);

		// Only 0 is recognised, as NO_ERROR; every other code yields null.
		switch (errorCode)
		{
		case 0:
			retour = PushNotificationRetCode.NO_ERROR;
			break;
		}

    	return retour;
    }
}
