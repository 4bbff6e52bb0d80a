package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.handlers.BaseHandler.ICompatibilityCallback;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpEngine.Response;
import com.minonia.p2p.server.HttpStatus;
import com.minonia.p2p.utilities.Utilities;

import java.util.Map;

/**
 * Authenticate request handler. Checks the pin sent in the request headers
 * against the expected pin.
 */
public class Authenticate extends ResponseHandler {

	private final String pin;

	/**
	 * Authenticate request handler
	 * 
	 * @param aLogger
	 *            logger object
	 * @param callback
	 *            callback object
	 * @param csecHelper
	 *            encryption helper object
	 */
	public Authenticate(ILogging aLogger, IConfiguration configuration,
			IServerCallback callback, Encryption csecHelper, String aPin,
			Map<String, String> aHeaders) {
		super(aLogger, configuration, callback, null, csecHelper, aHeaders);
		pin = aPin;
	}

	@Override
	public final Response handle(ICompatibilityCallback tCallback) {
		compatibilityCallback = tCallback;
		return respond();
	}

	@Override
	public final Response respond() {
		logger.info("SERVER/auth requested");
		if (pin == null) {
			return createResponse(HttpStatus.OK, "", "Success");
		} else {
			if (headers.containsKey("pin")) {
				String enteredPin = headers.get("pin");				
				String storePin = pin;
				if (configuration.isPinHashed())
					storePin = Utilities.md5Hex(storePin);
								
				if (storePin.compareToIgnoreCase(enteredPin) == 0)
					return createResponse(HttpStatus.ACCEPTED, "", "Success");
			}
			return createResponse(HttpStatus.FORBIDDEN, "", "auth failed");
		}
	}
}
