package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpEngine.Response;
import com.minonia.p2p.server.HttpStatus;

import java.util.Map;

/**
 * Aggregated contacts request handler. Notifies the callback and replies with
 * no content.
 */
public class GetAggregatedContacts extends ResponseHandler {
	/**
	 * Aggregated contacts request handler
	 * 
	 * @param aLogger
	 *            logger object
	 * @param callback
	 *            callback object
	 * @param csecHelper
	 *            cSec helper object
	 */
	public GetAggregatedContacts(ILogging aLogger,
			IConfiguration phoneConfiguration, IServerCallback callback,
			String aAuthorizationToken, Encryption csecHelper,
			Map<String, String> aHeaders) {
		super(aLogger, phoneConfiguration, callback, aAuthorizationToken,
				csecHelper, aHeaders, null);
	}

        @Override
	public final Response respond() {
		logger.info("getAggregatedContacts requested");
		callback.getAggregatedContacts();

		return createResponse(HttpStatus.NO_CONTENT, "", "Not found");
	}
}
