package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpEngine.Response;
import com.minonia.p2p.server.HttpStatus;

import java.util.Map;

/**
 * Returns the current status of the server; the service is always reported
 * as ready.
 * 
 * 
 * 
 */
public class GetGlobalStatus extends ResponseHandler {

	/**
	 * Request handler constructor
	 * 
	 * @param aLogger
	 *            logger object
	 * @param callback
	 *            callback object
	 * @param csecHelper
	 *            cSec encryption cSec object
	 * @param aHeaders
	 *            http headers map
	 */
	public GetGlobalStatus(ILogging aLogger, IConfiguration aConfig,
			IServerCallback callback, String aAuthorizationToken,
			Encryption csecHelper, Map<String, String> aHeaders,
			Map<String, String> aParameters) {
		super(aLogger, aConfig, callback, aAuthorizationToken, csecHelper,
				aHeaders, aParameters);
	}

	@Override
	public final Response respond() {
		logger.info("SERVER/getGlobalStatus requested");

		try {
			return createResponse(HttpStatus.SERVICE_READY, "", "Ready");
		} catch (Exception e) {
			logger.error(e);
			return internalError();
		}
	}
}
