package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.Status;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpEngine.Response;
import com.minonia.p2p.server.HttpStatus;

import java.io.FileNotFoundException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Item content request handler. Returns the content of the item whose id is
 * given in the request parameters.
 * 
 * 
 */
public class GetItemContent extends ResponseHandler {

	/**
	 * Item content request handler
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
	public GetItemContent(ILogging aLogger, IConfiguration configuration,
			IServerCallback callback, String aAuthorizationToken,
			Encryption csecHelper, Map<String, String> aHeaders,
			Map<String, String> aParams) {
		super(aLogger, configuration, callback, aAuthorizationToken,
				csecHelper, aHeaders, aParams);
	}

	@Override
	public Response respond() {
		try {
			logger.info("getMediaItem requested");

			if (!parameters.containsKey("id")) {
				return badRequest("id must be specified");
			}

			Item item = callback.getItem(parameters.get("id"));

			if (item == null) {
				return createResponse(HttpStatus.GONE, "",
						HttpStatus.GONE.getDescription());
			} else {
				logger.info("getMediaItem requested for item "
						+ item.toString());
				Response resp = createStreamResponse(HttpStatus.OK,
						item.getMimetype(), openFileStream(item.getPath()));
                                resp.addHeader("file-length", String.valueOf(item.getSize()));

				if (headers.containsKey("status")) {
					// an invalid status does not fail the request
					try {
						JSONObject json = new JSONObject(
								headers.get("status"));
						Status status = Status.fromJson(json);
						callback.onMessage(status);
					} catch (JSONException e) {
					} catch (P2PException e) {
					}
				}

				return resp;
			}
		} catch (FileNotFoundException e) {
			return createResponse(HttpStatus.GONE, "",
					HttpStatus.GONE.getDescription());
		} catch (Exception e) {
			return internalError();
		}
	}
}
