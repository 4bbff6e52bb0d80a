package com.vallevel.service.observer;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.tools.sms.SmsUriTools;

import java.util.Map;

/**
 * Watches the SMS, MMS, combined and conversations URIs. Changes on any of them merge into one SMS
 * notification.
 */
public class SMSObserver extends BAbstractContentObserver {

	@Override
	public void onCreate(Context a_context, Map<String, String> a_parameters) {
		if(LOCAL_DEBUG)
			Log.i(CoreConfig.serviceName, "SMSObserver - onCreate");

		super.onCreate(a_context, a_parameters);
		uris = new Uri[4];
		uris[0] = SmsUriTools.SMS_URI;
		uris[1] = SmsUriTools.MMS_URI;
		uris[2] = SmsUriTools.MMS_SMS_URI;
		uris[3] = SmsUriTools.SMS_CONVERSATIONS_URI;
		changedType = DataObserversManager.NotificationContentChanged.SMS;
	}
}
