package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpEngine.Response;
import com.minonia.p2p.server.HttpStatus;

import java.util.Map;

/**
 * Device info request handler; device info is reported as not found.
 * 
 * 
 */
public class GetDeviceInfo extends ResponseHandler {
	/**
	 * Device info request handler
	 * 
	 * @param aLogger
	 *            logger object
	 * @param callback
	 *            callback object
	 * @param csecHelper
	 *            cSec helper object
	 */
	public GetDeviceInfo(ILogging aLogger, IConfiguration aConfig,
			IServerCallback callback, String aAuthorizationToken,
			Encryption csecHelper, Map<String, String> aHeaders) {
		super(aLogger, aConfig, callback, aAuthorizationToken, csecHelper,
				aHeaders);
	}

	@Override
	public final Response respond() {
		logger.info("GetDeviceInfo requested");

		return createResponse(HttpStatus.NOT_FOUND, "", "Not found");
	}
}
