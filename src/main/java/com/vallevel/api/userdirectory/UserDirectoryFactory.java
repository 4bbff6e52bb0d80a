/*
 * Gets the user directory API object by asking ApiLauncherFactory for the instance registered
 * under USER_DIRECTORY and casting it.
 */
package com.vallevel.api.userdirectory;

import android.util.Log;

import com.vallevel.api.ApiException;
import com.vallevel.api.ApiInstanceKey;
import com.vallevel.api.ApiLauncherFactory;
import com.vallevel.app.CoreConfig;

/** 
 * Factory for the User Directory instance
 */
public class UserDirectoryFactory 
{
	private static final String TAG = "UserDirectoryFactory - ";

	/**
	 * Retrieve the UserDirectory instance 
	 * @throws UserDirectoryException 
	 * 
	 */
	public static UserDirectory getInstance() throws UserDirectoryException
	{
		if(CoreConfig.DEBUG)
		{
			Log.d(CoreConfig.serviceName, TAG + "getInstance ");
		}
		try
		{
			return (UserDirectory) ApiLauncherFactory.getInstance(ApiInstanceKey.USER_DIRECTORY);
		} 
		catch (ApiException e)
		{
			// Every ApiException from the lookup is replaced by an INVALID_PARAMETER
			// UserDirectoryException, so the original cause and code are not passed on to callers.
			throw new UserDirectoryException(UserDirectoryException.INVALID_PARAMETER);
		}
	}

}
