package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpEngine.Response;
import com.minonia.p2p.server.HttpStatus;

import java.util.Map;

/**
 * Capabilities request handler; capabilities are reported as not found.
 * 
 * 
 */
public class GetCapabilities extends ResponseHandler {
	/**
	 * Capabilities request handler
	 * 
	 * @param aLogger
	 *            logger object
	 * @param callback
	 *            callback object
	 * @param csecHelper
	 *            cSec helper object
	 */
	public GetCapabilities(ILogging aLogger, IConfiguration aConfig,
			IServerCallback callback, String aAuthorizationToken,
			Encryption csecHelper, Map<String, String> aHeaders,
			Map<String, String> aParameters) {
		super(aLogger, aConfig, callback, aAuthorizationToken, csecHelper,
				aHeaders, aParameters);
	}

	@Override
	public final Response respond() {
		logger.debug("GetCapabilities");

		try {
			return createResponse(HttpStatus.NOT_FOUND, "",
					HttpStatus.NOT_FOUND.getDescription());
		} catch (Exception e) {
			return internalError();
		}
	}
}
