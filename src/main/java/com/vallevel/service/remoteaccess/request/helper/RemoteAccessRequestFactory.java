/*
 * Builds request connectors on demand: newRequest maps a numeric request type to a fresh connector
 * and binds it to the caller's Context before returning it. Only type 11 (refresh contact
 * activity) is recognised; any other value gives null after an error log.
 */
package com.vallevel.service.remoteaccess.request.helper;

import android.content.Context;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.remoteaccess.RemoteAccessManager;
import com.vallevel.service.remoteaccess.request.connector.BRequestRefreshContactActivityConnector;
import com.vallevel.service.request.BAbstractRequestConnector;
import com.vallevel.service.request.IRequestFactory;

public class RemoteAccessRequestFactory implements IRequestFactory {
	protected static final String TAG = "RemoteAccessRequestFactory - ";
	
	public static final int REQUEST_TYPE_REFRESH_CONTACT_ACTIVITY		= 11;
	
	private static boolean LOCAL_DEBUG=RemoteAccessManager.LOCAL_DEBUG;
	
	public RemoteAccessRequestFactory() {
	}

	@Override
	public BAbstractRequestConnector newRequest(Context a_Context, int a_RequestType) {
		BAbstractRequestConnector l_Connector = null;

		if(LOCAL_DEBUG) {
			Log.d(CoreConfig.serviceName, TAG+"newRequest a_RequestType : "+ a_RequestType);
		}
		switch (a_RequestType) {
			case REQUEST_TYPE_REFRESH_CONTACT_ACTIVITY:
				l_Connector = new BRequestRefreshContactActivityConnector();
				break;
		}
		// The Context is set only on a created connector, so callers must handle a null return for
		// unknown request types.
		if (l_Connector != null) {
			l_Connector.setContext(a_Context);
		}
		else {
			Log.e(CoreConfig.serviceName, TAG+"newRequest FAILED invalid request type");
		}

		return l_Connector;
	}
}
