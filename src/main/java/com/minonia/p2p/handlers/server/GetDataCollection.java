package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.containers.datacollector.DataCollection;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpEngine.Response;
import com.minonia.p2p.server.HttpStatus;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Map;

/**
 * Data collection request handler. Returns the device data collection as
 * JSON.
 * 
 * 
 */
public class GetDataCollection extends ResponseHandler {

	/**
	 * Data collection request handler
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
	public GetDataCollection(ILogging aLogger, IConfiguration configuration,
			IServerCallback callback, String aAuthorizationToken,
			Encryption csecHelper, Map<String, String> aHeaders,
			Map<String, String> aParams) {
		super(aLogger, configuration, callback, aAuthorizationToken,
				csecHelper, aHeaders, aParams);
	}

	@Override
	public final Response respond() {
		try {
                        logger.info("GetDataCollection requested");
			DataCollection data = callback.getDataCollection();

			if (data != null) {

                                boolean isCompatible = false;
                                if (compatibilityCallback != null)
                                    isCompatible =  !compatibilityCallback.
                                            getCompatibility().getVersion().isCompatible();
				if (!isCompatible && data != null) {
					data.getAccount().putString("imei", "");
				}
				boolean sendEncrypted = isCompatible && configuration.isEncrypted();
				InputStream stream = new ByteArrayInputStream(
						data.toJson().toString(1).getBytes());

				return createStreamResponse(HttpStatus.OK,
						"application/json", new DataInputStream(
								sendEncrypted ? encryptInput(stream) : stream));

			} else {
				return createResponse(HttpStatus.NOT_FOUND, "", "Not found");
			}
		} catch (Exception e) {
			return internalError();
		}
	}
}
