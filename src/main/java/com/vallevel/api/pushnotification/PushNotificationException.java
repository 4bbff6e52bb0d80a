/*
 * Push-notification error type that turns its integer error id into readable text: getMessage
 * returns the message held by ApiException when there is one, and otherwise builds a text from _id
 * and caches it in _message.
 */
package com.vallevel.api.pushnotification;

import android.text.TextUtils;
import android.util.Log;

import com.vallevel.api.ApiException;
import com.vallevel.app.CoreConfig;

/**
 * Exception class for Push Notification API.
 */
public class PushNotificationException extends ApiException {

	/**
	 * The token parameter is invalid or not defined.
	 */

	public static final int INVALID_TOKEN = 5;
	private static final long serialVersionUID = 2L;

	public PushNotificationException(int errorType) {
		super(errorType);
	}

	/*
	 * (non-Javadoc)
	 * @see com.vallevel.api.ApiException#getMessage()
	 */
	@Override
	public String getMessage() {
		if(CoreConfig.DEBUG) Log.d(CoreConfig.serviceName, "PushNotificationException - entering getMessage");

		if (TextUtils.isEmpty(super.getMessage()))
		{
			// _message is filled on the first call and reused afterwards, so later calls skip the
			// switch; an id other than INVALID_TOKEN gets the generic text.
			if (TextUtils.isEmpty(_message))
			{
			switch (_id)
			{
				case INVALID_TOKEN:
					_message = "The token parameter is invalid or not defined.";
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
