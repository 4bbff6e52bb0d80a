/*
 * Handles the reply to the user parameter request that DefaultUserDirectory sends when the service
 * starts. A result code of 1 with a bundle copies the authentication state, user fields and
 * storage into the owning directory. It then notifies observers with NONE and sets stateReceived.
 * Once that flag is set, every result registers the directory for later update broadcasts. Any
 * exception is logged and dropped, so a bad reply leaves the directory partly updated.
 */
package com.vallevel.api.userdirectory.impl;

import com.vallevel.service.userdirectory.UserDirectoryManager;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import com.vallevel.api.userdirectory.UserDirectoryException;
import com.vallevel.api.userdirectory.UserState;
import com.vallevel.app.CoreConfig;
import com.vallevel.service.userdirectory.UserDirectoryManager.AuthenticationState;
import com.vallevel.service.userdirectory.UserStorage;

/**
 * ResultReceiver use for onServiceStarted
 */
@SuppressLint("ParcelCreator")
public class DefaultUserDirectory$MyResultReceiver extends ResultReceiver {

	/**
	 * Shared directory whose package-visible fields this receiver writes directly.
	 */
	final DefaultUserDirectory directory;
	public DefaultUserDirectory$MyResultReceiver(DefaultUserDirectory directory, Handler handler)
    {
        // With a handler given, onReceiveResult runs on that handler's thread.
        // DefaultUserDirectory passes the Handler it created with its instance.
        super(handler);
        this.directory = directory;
    }
    @Override
    protected void onReceiveResult(int a_ResultCode, Bundle p_resultData)
    {
    	if(DefaultUserDirectory.debug)
		{
			Log.d(CoreConfig.serviceName, "DefaultUserDirectory - onReceiveResult - a_ResultCode = " + a_ResultCode);
		}
    	try
    	{

			// Result code 1 carries the authentication state
			if(a_ResultCode == 1 && p_resultData != null)
			{
				UserDirectoryManager.AuthenticationState param_state = (UserDirectoryManager.AuthenticationState) p_resultData.getSerializable("authentication_state_param");
				// A missing extra falls back to NONE, so the mapping below always gets a non-null
				// state.
				if (param_state == null) {
					param_state = UserDirectoryManager.AuthenticationState.NONE;
				}
				directory.authenticationState = UserDirectoryApiTools.toAuthenticationState(param_state);
				// Observers are notified before the user fields and storage are copied, so during
				// this NONE notification they may still see the older values.
				try {
					// Notify the observers
					directory.notifyState(UserState.NONE, null);
				} catch (UserDirectoryException e) 
				{
					Log.e(CoreConfig.serviceName, "DefaultUserDirectory - onReceive - error while sending NONE state.", e);
				}

    			if(DefaultUserDirectory.debug)
    			{
    				Log.i(CoreConfig.serviceName, "DefaultUserDirectory - onReceiveResult - Code RECEIVER_RESULT_CODE_AUTHENTICATION_STATE" +
    						" - State = " + " - Authentication State = " + String.valueOf(directory.authenticationState));
    			}
 
    			// Check if we are waiting for the user directory response for these parameter
    			if(directory.authenticationPending == false)
				{
    				// While a setAuthentication call is pending, the values it stored locally are
    				// kept and not replaced by the service's copy.
    				directory.user._userName = p_resultData.getString("authentication_state_login");
    				directory.user._passWord = p_resultData.getString("authentication_state_pwd");
    				directory.user._msisdn = p_resultData.getString("authentication_state_msisdn");
    				directory.user._authToken = p_resultData.getString("authentication_state_token");
				}
				// Storage is replaced on every code-1 result, even when the bundle has no
				// storage_param.
				UserStorage aUserStorage = p_resultData.getParcelable("storage_param");
				directory.storage = UserDirectoryApiTools.toStorage(aUserStorage);
    			DefaultUserDirectory.markStateReceived(directory, true);
			}

			// This check runs for every result code. After one code-1 result, later results also
			// call registerUpdateUserReceiver. That notifies the service observers again but
			// registers the broadcast receiver only once.
			if(directory.stateReceived){
				DefaultUserDirectory.registerUpdateUserReceiver(directory);
			}
			
    	} 
    	catch (Exception e)
    	{
    		Log.e(CoreConfig.serviceName, "DefaultUserDirectory - onReceiveResult - Exception", e);
    	}
    }
}
