/*
 * Error type for the user directory API that carries a numeric code and turns it into readable
 * text only when asked. getMessage first uses a message held by the superclass. If there is none,
 * it uses the inherited _message. Only when both are empty does it pick a text from the inherited
 * _id and store it in _message.
 */
package com.vallevel.api.userdirectory;

import android.text.TextUtils;
import android.util.Log;

import com.vallevel.api.ApiException;
import com.vallevel.app.CoreConfig;

/**
 * UserDirectoryException
 *
 */
public class UserDirectoryException extends ApiException {
	/**
	 * Generated serial version UID.
	 */
	private static final long serialVersionUID = 2L;
	/** UserDirectoryException - The authentication parameter is invalid or not defined. */
	public static final int INVALID_AUTHENTICATION = 5;
	private static final String TAG = "UserDirectoryException - ";
	/** 
	 * Build an Exception based on the given error code
	 */
	public UserDirectoryException(final int p_iException)
	{
		super(p_iException);
	}
	
	@Override
	public String getMessage()
	{
		if(CoreConfig.DEBUG)
		{
			Log.d(CoreConfig.serviceName, TAG + "getMessage");
		}
		if(TextUtils.isEmpty(super.getMessage()))
		{
			// Because the chosen text is stored in _message, the switch runs only on the first
			// call for an instance. Later calls return the stored text.
			if(TextUtils.isEmpty(_message))
			{
				switch(_id)
				{
				case INVALID_AUTHENTICATION:
					_message = "The authentication parameter is invalid or not defined.";
					break;
				default:
					_message = "An unknown error occured! Please check error logs for more information - errorType = ";
					break;
				}
			}
			return _message;
		}
		return super.getMessage();
	}
}
