package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.handlers.BaseHandler.ICompatibilityCallback;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpEngine.Response;
import com.minonia.p2p.server.HttpStatus;

import java.util.Map;

public class GeneratePin extends ResponseHandler {
	private String pin;

	/**
	 * Pin generation request handler
	 * 
	 * @param aLogger
	 *            logger object
	 * @param callback
	 *            callback object
	 * @param csecHelper
	 *            encryption helper object
	 */
	public GeneratePin(ILogging aLogger, IConfiguration configuration,
			IServerCallback callback, Encryption csecHelper,
			Map<String, String> aHeaders, Map<String, String> aParameters) {
		super(aLogger, configuration, callback, null, csecHelper, aHeaders,
				aParameters);
	}

	public final String getPin() {
		return pin;
	}
        
	@Override
	public final Response handle(ICompatibilityCallback tCallback) {
		compatibilityCallback = tCallback;
		return respond();
	}

	@Override
	public final Response respond() {
		logger.info("generatePin requested");
		pin = callback.generateCode(4);
		return createResponse(HttpStatus.OK, "", "Success");
	}
}
