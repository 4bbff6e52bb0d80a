package com.vallevel.service.observer;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.vallevel.app.CoreConfig;

import java.util.Map;

/**
 * Watches raw contacts. Changes to individual raw contact rows reach it as descendants of the URI.
 */
public class ContactObserver extends BAbstractContentObserver {

	@Override
	public void onCreate(Context a_context, Map<String, String> a_parameters) {
		if(LOCAL_DEBUG)
			Log.i(CoreConfig.serviceName, "ContactObserver - onCreate");

		super.onCreate(a_context, a_parameters);

		uris = new Uri[1];
		uris[0] = ContactsContract.RawContacts.CONTENT_URI;
		changedType = DataObserversManager.NotificationContentChanged.CONTACT;
	}

}
