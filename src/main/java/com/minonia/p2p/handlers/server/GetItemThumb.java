package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpEngine.Response;
import com.minonia.p2p.server.HttpStatus;

import java.util.Map;

/**
 * Item thumbnail request handler
 * 
 * 
 */
public class GetItemThumb extends GetItemContent {
	/**
	 * Item thumbnail request handler
	 * 
	 * @param aLogger
	 *            logger object
	 * @param callback
	 *            callback object
	 * @param csecHelper
	 *            encryption helper object
	 * @param aHeaders
	 *            http headers map
	 */
	public GetItemThumb(ILogging aLogger, IConfiguration configuration,
			IServerCallback callback, String aAuthorizationToken,
			Encryption csecHelper, Map<String, String> aHeaders,
			Map<String, String> aParameters) {
		super(aLogger, configuration, callback, aAuthorizationToken,
				csecHelper, aHeaders, aParameters);
	}

	@Override
	public final Response respond() {
		try {
			logger.info("GetItemThumb requested");
			if (parameters.containsKey("id")) {
				parameters.get("id");
				callback.getItemThumb();
				return new Response(HttpStatus.NO_CONTENT, "", "");
			} else {
				return badRequest("id must be specified");
			}
		} catch (Exception e) {
			logger.error(e);
			return internalError();
		}
	}
}
