package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.containers.Contact;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.helpers.JSONHelper;
import com.minonia.p2p.server.HttpEngine.Response;
import com.minonia.p2p.server.HttpStatus;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Returns all the contacts for the device to the client.
 * 
 * 
 */
public class GetContacts extends ResponseHandler {
	/**
	 * Contacts request handler
	 * 
	 * @param aLogger
	 *            logger object
	 * @param callback
	 *            callback object
	 * @param csecHelper
	 *            cSec helper object
	 */
	public GetContacts(ILogging aLogger, IConfiguration phoneConfiguration,
			IServerCallback callback, String aAuthorizationToken,
			Encryption csecHelper, Map<String, String> aHeaders) {
		super(aLogger, phoneConfiguration, callback, aAuthorizationToken,
				csecHelper, aHeaders);
	}

	@Override
	public final Response respond() {
		logger.info("getContacts requested");

		Response res = null;

		Contact[] ret = callback.getContacts();
		if (ret == null) {
			res = createResponse(HttpStatus.NOT_FOUND, "", "Not found");
		} else {
			try {
				JSONHelper helper = new JSONHelper();
				JSONArray array = new JSONArray();

				for (Contact contact : ret) {
					array.put(helper.contactToJson(contact));
				}

				ByteArrayInputStream stream = new ByteArrayInputStream(array
						.toString(1).getBytes());
				res = createStreamResponse(HttpStatus.OK, "application/json",
						new DataInputStream(encryptInput(stream)));
			} catch (JSONException e) {
				e.printStackTrace();
				res = internalError();
			}
		}

		return res;
	}
}
