package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpEngine.Response;
import com.minonia.p2p.server.HttpStatus;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Map;

/**
 * Get the call logs.
 * 
 * 
 */
public class GetCalls extends ResponseHandler {
	/**
	 * Call log request handler
	 * 
	 * @param aLogger
	 *            logger object
	 * @param callback
	 *            callback object
	 * @param csecHelper
	 *            cSec helper object
	 */
	public GetCalls(ILogging aLogger, IConfiguration aConfig,
			IServerCallback callback, String aAuthorizationToken,
			Encryption csecHelper, Map<String, String> aHeaders) {
		super(aLogger, aConfig, callback, aAuthorizationToken, csecHelper,
				aHeaders);
	}

	@Override
	public final Response respond() {
		logger.info("getCalls requested");
		if (headers.containsKey("ageindays")) {
			// the value is only validated, it is not used
			Integer.parseInt(headers.get("ageindays"));
		}

		InputStream stream = callback.getCallLogs();

		if (stream != null) {
			try {
				return createStreamResponse(HttpStatus.OK,
						"application/json",
						new DataInputStream(encryptInput(stream)));
			} catch (Exception e) {
				e.printStackTrace();
				return internalError();
			}
		} else {
			return createResponse(HttpStatus.NOT_FOUND, "", "Not found");
		}
	}
}
