/*
 * Queues remote-access requests through the shared request machinery. The constructor passes the
 * context, shared object and response receiver to the base helper and creates its own factory.
 * Each request method derives an operation id and hands the factory, the request type and its
 * arguments to insertRequest.
 */
package com.vallevel.service.remoteaccess.request.helper;

import android.content.Context;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.remoteaccess.RemoteAccessManager;
import com.vallevel.service.request.BAbstractRequestHelper;
import com.vallevel.service.request.BAbstractRequestHelper.IResponseReceiver;
import com.vallevel.service.request.RequestManager$RequestManagerShareObject;

public class RemoteAccessRequestHelper extends BAbstractRequestHelper {

	private static boolean localDebug = RemoteAccessManager.LOCAL_DEBUG;

	private RemoteAccessRequestFactory requestFactory;

	public RemoteAccessRequestHelper(Context a_Context, RequestManager$RequestManagerShareObject a_RequestManagerShareObject, IResponseReceiver a_ResponseReceiver) {
		super(a_Context, a_RequestManagerShareObject, a_ResponseReceiver);

		requestFactory = new RemoteAccessRequestFactory();
	}
	
	public final void requestRefreshContactActivity(String a_AccessId, String a_MarkAll, String a_LineId, String a_Pivot, String a_MarkRead) {
		if (localDebug)Log.d(CoreConfig.serviceName, "RemoteAccessRequestHelper - requestRefreshContactActivity : theAccessId: " + a_AccessId);
		// Only the request type and the access id feed the operation id; the mark, line and pivot
		// arguments play no part in it.
		int requestId = getOperationId(RemoteAccessRequestFactory.REQUEST_TYPE_REFRESH_CONTACT_ACTIVITY, new String[] { a_AccessId });
		insertRequest(requestFactory, requestId, RemoteAccessRequestFactory.REQUEST_TYPE_REFRESH_CONTACT_ACTIVITY, 6, a_AccessId, a_MarkAll, a_LineId, a_Pivot, a_MarkRead, -1, -1, -1, -1L, -1L, null);
	}
}
