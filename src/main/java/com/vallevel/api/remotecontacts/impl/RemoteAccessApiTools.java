/*
 * Maps the integer state and error codes found in remote-access reply intents to the public
 * RemoteAccessState and RemoteAccessRetCode enums. DefaultRemoteAccess.onApiEvent calls both
 * methods for each reply it forwards, and any value without a case comes back as null.
 */
package com.vallevel.api.remotecontacts.impl;

import android.util.Log;

import com.vallevel.api.remoteaccess.RemoteAccessRetCode;
import com.vallevel.api.remoteaccess.RemoteAccessState;
import com.vallevel.app.CoreConfig;

/**
 * RemoteAccess API Tools.
 */
public class RemoteAccessApiTools {

	/**
	 * Reuses DefaultRemoteAccess's flag for logging.
	 */
	private static final boolean debug = DefaultRemoteAccess.debug;


    public static RemoteAccessState getRemoteAccessState(int stateValue)
    {
    	RemoteAccessState retour=null;

    	if(debug) Log.d(CoreConfig.serviceName, "RemoteAccessApiTools - RemoteAccessState of " + stateValue);

		// Only 1 is known, as REFRESH_CONTACT_ACTIVITY_END; the -1 default for a missing extra, or
		// any other value, gives null, which notifyState turns into INVALID_PARAMETER.
		switch (stateValue)
		{
		case 1:
			retour = RemoteAccessState.REFRESH_CONTACT_ACTIVITY_END;
			break;
		}

    	return retour;
    }


    public static RemoteAccessRetCode getRemoteAccessRetCode(int errorCode)
    {
    	RemoteAccessRetCode retour=null;

    	if(debug) Log.d(CoreConfig.serviceName, "RemoteAccessApiTools - getRemoteAccessRetCode of " + errorCode);

		// Lookup table: for example, 25 gives ERROR_CONNECTION_TIME_OUT, while -1, the default for
		// a missing extra, or any unlisted value gives null. Cases are not in numeric order, so
		// search the whole switch before adding one, because Java rejects a duplicate case label
		// at compile time.
		switch (errorCode)
		{
		case 0:
			retour = RemoteAccessRetCode.NO_ERROR;
			break;
		
			case 4:
				retour = RemoteAccessRetCode.ERROR_STOPPED;
				break;
				
			// 5 maps to ERROR_NO_MODIFICATION, which onApiEvent treats as success along with 0.
			case 5:
				retour = RemoteAccessRetCode.ERROR_NO_MODIFICATION;
				break;
			
			case 10:
			// Two codes share ERROR_INTERNAL, so that enum value cannot be mapped back to a single
			// code.
			case 400:
				retour = RemoteAccessRetCode.ERROR_INTERNAL;
				break;

			case 500:
				retour = RemoteAccessRetCode.ERROR_SERVER_INTERNAL;
				break;
									
			case 11:
				retour = RemoteAccessRetCode.ERROR_SAME_REQUEST_ONGOING;
				break;
											
			case 12:
				retour = RemoteAccessRetCode.ERROR_MISSING_PARAMETER;
				break;
													
			case 13:
				retour = RemoteAccessRetCode.ERROR_INVALID_PARAMETER;
				break;
															
			case 21:
				retour = RemoteAccessRetCode.ERROR_NO_CERTIFICATE;
				break;
				
			case 20:
				retour = RemoteAccessRetCode.ERROR_COMMUNICATION;
				break;
								
			case 23:
				retour = RemoteAccessRetCode.ERROR_PRECONDITION_FAILED;
				break;
																				
			case 24:
				retour = RemoteAccessRetCode.ERROR_SERVER_NO_RESPONSE;
				break;
																					
			case 25:
				retour = RemoteAccessRetCode.ERROR_CONNECTION_TIME_OUT;
				break;
																						
			case 26:
				retour = RemoteAccessRetCode.ERROR_COMMUNICATION_RETRY;
				break;
				
			case 30:
				retour = RemoteAccessRetCode.ERROR_APPLICATION;
				break;

			case 31:
				retour = RemoteAccessRetCode.ERROR_SIM_SWAP_FORBIDDEN;
				break;
																																		
			case 32:
				retour = RemoteAccessRetCode.ERROR_LOW_BATTERY;
				break;
																																									
			case 33:
				retour = RemoteAccessRetCode.ERROR_NETWORK_UNAVAILABLE;
				break;
																																										
			case 34:
				retour = RemoteAccessRetCode.ERROR_PASSWORD_DONT_MATCH;
				break;
																																											
			case 35:
				retour = RemoteAccessRetCode.ERROR_INVALID_SMS_CODE;
				break;
																																												
			case 401:
				retour = RemoteAccessRetCode.ERROR_AUTHENTICATION;
				break;
			
			case 403:
				retour = RemoteAccessRetCode.ERROR_FORBIDDEN;
				break;

			case 404:
				retour = RemoteAccessRetCode.ERROR_NOT_FOUND;
				break;

			case 406:
				retour = RemoteAccessRetCode.ERROR_DEVICE_TYPE_NOT_FOUND;
				break;

			case 408:
				retour = RemoteAccessRetCode.ERROR_SESSION_TIMEOUT;
				break;
																																																
			case 409:
				retour = RemoteAccessRetCode.ERROR_USER_ALREADY_EXIST;
				break;

			case 503:
				retour = RemoteAccessRetCode.ERROR_SERVER_UNAVAILABLE;
				break;
				
			case 40000000:
				retour = RemoteAccessRetCode.ERROR_CONNECTOR_FILE_ALREADY_EXIST;
				break;

			case 40000002:
				retour = RemoteAccessRetCode.ERROR_PARSING_XML;
				break;
					
			case 40000010:
				retour = RemoteAccessRetCode.ERROR_STATUS_CHANGE;
				break;
				
			case 40000011:
				retour = RemoteAccessRetCode.ERROR_COSID_CHANGE;
				break;

			case 40000012:
				retour = RemoteAccessRetCode.ERROR_TOO_MANY_DEVICES;
				break;
					
			case 40000013:
				retour = RemoteAccessRetCode.ERROR_DEVICE_AGENT_DELETED_ON_SERVER;
				break;
		}

    	return retour;
    }
}
