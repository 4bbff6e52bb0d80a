package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.GetContactsInfo;
import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpEngine.Response;
import com.minonia.p2p.server.HttpStatus;

import java.io.FileNotFoundException;
import java.util.Map;

/**
 * Get all the contacts from the phone as vCards.
 * 
 * 
 */
public class GetContactCards extends ResponseHandler {
	/**
	 * Contact cards request handler
	 * 
	 * @param aLogger
	 *            logger object
	 * @param callback
	 *            callback object
	 * @param csecHelper
	 *            cSec helper object
	 */
	public GetContactCards(ILogging aLogger, IConfiguration phoneConfiguration,
			IServerCallback callback, String aAuthorizationToken,
			Encryption csecHelper, Map<String, String> aHeaders) {
		super(aLogger, phoneConfiguration, callback, aAuthorizationToken,
				csecHelper, aHeaders);
	}

	@Override
	public final Response respond() {
		logger.info("getContactsCards requested");

		Response res = null;		

		try {
			GetContactsInfo ret = callback.getContactsInfo();
			if (ret != null && ret.getCount() != 0) {
				res = createStreamResponse(HttpStatus.OK, "text/x-vcard",
						wrapStream(ret.getStream()));
				res.addHeader("count", String.valueOf(ret.getCount()));
			} else {
				res = new Response(HttpStatus.NO_CONTENT, "", "No contacts available");
			}
		} catch (FileNotFoundException e) {
			res = new Response(HttpStatus.NO_CONTENT, "", HttpStatus.NO_CONTENT.getDescription());
		} catch (Exception e) {
			e.printStackTrace();
			res = internalError();
		}
		
		return res;
	}
}
