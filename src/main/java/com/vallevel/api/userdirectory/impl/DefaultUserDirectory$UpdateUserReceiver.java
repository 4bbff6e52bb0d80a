/*
 * Broadcast receiver that keeps the owning DefaultUserDirectory in step with the user parameter
 * updates the service sends after start-up. It acts only on the action that
 * DeviceServiceApi.getAction builds for the update key. It then overwrites the authentication
 * state, the credentials and the storage from the intent extras. Unlike the start-up result
 * receiver, it ignores authenticationPending and never notifies observers, so observers learn of
 * these changes only by reading the directory again.
 */
package com.vallevel.api.userdirectory.impl;

import com.vallevel.service.userdirectory.UserDirectoryManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.DeviceServiceApi;
import com.vallevel.service.userdirectory.UserDirectoryManager.AuthenticationState;
import com.vallevel.service.userdirectory.UserStorage;

/**
 * Receiver updating the user parameters broadcast by the service
 */
class DefaultUserDirectory$UpdateUserReceiver extends BroadcastReceiver{
	/**
	 * Directory whose package-visible fields are written on each matching broadcast.
	 */
	final DefaultUserDirectory directory;

	private DefaultUserDirectory$UpdateUserReceiver(DefaultUserDirectory directory){
		this.directory = directory;
	}

	/**
	 * The byte argument is ignored. It only gives registerUpdateUserReceiver a package-visible
	 * constructor that forwards to the private one.
	 */
	DefaultUserDirectory$UpdateUserReceiver(DefaultUserDirectory directory, byte unused){
		this(directory);
	}

	@Override
	public void onReceive(final Context p_context, final Intent p_intent) 
	{
		if (DefaultUserDirectory.debug) {
			Log.d(CoreConfig.serviceName, "DefaultUserDirectory - UpdateUserReceiver - onReceive intent " + p_intent.getAction());
		}
		try 
		{
			// Check intent
			if (p_intent.getAction().equalsIgnoreCase(DeviceServiceApi.getAction(p_context, "api.userdirectory.impl.DefaultUserDirectory.updateUserParameters"))) {

				// A missing extra falls back to NONE before the mapping.
				UserDirectoryManager.AuthenticationState param_state = (UserDirectoryManager.AuthenticationState) p_intent.getSerializableExtra("authentication_state_param");
				if (param_state == null) {
					param_state = UserDirectoryManager.AuthenticationState.NONE;
				}
				directory.authenticationState = UserDirectoryApiTools.toAuthenticationState(param_state);
				
				if (DefaultUserDirectory.debug) {
					Log.d(CoreConfig.serviceName, "DefaultUserDirectory - onReceive - Action UPDATE_USER_PARAMETERS - State =  - Authentication State = "
							+ directory.authenticationState);
				}
				// Each field is always overwritten. A missing extra sets the field to null,
				// because getStringExtra returns null for absent keys.
				directory.user._userName = p_intent.getStringExtra("authentication_state_login");
				directory.user._passWord = p_intent.getStringExtra("authentication_state_pwd");
				directory.user._msisdn = p_intent.getStringExtra("authentication_state_msisdn");
				directory.user._authToken = p_intent.getStringExtra("authentication_state_token");
				
				UserStorage aUserStorage = (UserStorage) p_intent.getParcelableExtra("storage_param");
				directory.storage = UserDirectoryApiTools.toStorage(aUserStorage);
			}
		} catch (Throwable e) {
			// Catching Throwable keeps a malformed broadcast, such as one with a null action or a
			// wrongly typed extra, from escaping onReceive. Fields written before the failure stay
			// changed.
			Log.e(CoreConfig.serviceName, "DefaultUserDirectory - UpdateUserReceiver - Throwable", e);
		}
	}
}
