package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpEngine.Response;
import com.minonia.p2p.server.HttpStatus;

import java.io.InputStream;
import java.util.Map;

/**
 * 
 * Returns the application shortcuts provided by the callback.
 * 
 */
public class GetApplicationShortcuts extends ResponseHandler {

	/**
	 * Application shortcuts request handler
	 * 
	 * @param aLogger
	 *            logger object
	 * @param callback
	 *            callback object
	 * @param csecHelper
	 *            cSec helper object
	 */
	public GetApplicationShortcuts(ILogging aLogger, IConfiguration aConfig,
			IServerCallback callback, String aAuthorizationToken,
			Encryption csecHelper, Map<String, String> aHeaders) {
		super(aLogger, aConfig, callback, aAuthorizationToken, csecHelper,
				aHeaders);
	}

	@Override
	public final Response respond() {
		logger.info("getApplicationShortcuts requested");

		try {
			InputStream stream = callback.getApplicationShortcuts();
                        if(stream != null) return createStreamResponse(HttpStatus.OK,
				                    "application/json", wrapStream(stream));
		} catch (Exception e) {
		}
                return  internalError();
	}
}
