package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.containers.FeedbackScore;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.helpers.JSONHelper;
import com.minonia.p2p.server.HttpEngine.Response;
import com.minonia.p2p.server.HttpStatus;

import java.io.ByteArrayInputStream;
import java.util.Map;

public class GetFeedbackScore extends ResponseHandler {

	/**
	 * Feedback score request handler
	 * 
	 * @param aLogger
	 *            logger object
	 * @param callback
	 *            callback object
	 * @param token
	 *            request authorization token
	 * @param csecHelper
	 *            cSec helper object
	 * @param aHeaders
	 *            http headers
	 * @param aParams
	 *            http request parameters map
	 */
	public GetFeedbackScore(ILogging aLogger, IConfiguration aConfig,
			IServerCallback callback, String token, Encryption csecHelper,
			Map<String, String> aHeaders, Map<String, String> aParams) {
		super(aLogger, aConfig, callback, token, csecHelper, aHeaders, aParams);
	}

	@Override
	public final Response respond() {
		FeedbackScore score = callback.getFeedbackScore();

		return processResult(score);
	}

	/**
	 * Create the http response for the feedback score
	 * 
	 * @param result
	 *            feedback score, or null if it is not ready
	 * @return corresponding http response
	 */
	private Response processResult(FeedbackScore result) {
		Response resp;
		try {
			if (result == null) {
				logger.info("server GetFeedbackScore processResult -- no ready");
				resp = createResponse(HttpStatus.NO_CONTENT, "",
						"The feedback score is not ready");
			} else {
				logger.info("server GetFeedbackScore processResult -- calling convertJson");
				JSONHelper helper = new JSONHelper();

				byte[] buffer = helper.feedbackScoreToJson(result).toString(1).getBytes();
				ByteArrayInputStream input = new ByteArrayInputStream(buffer);

				resp = createStreamResponse(HttpStatus.OK, "application/json",
						wrapStream(input));
			}
		} catch (Exception e) {
                        logger.error("GetFeedbackScore", e);
			resp = internalError();
		}
		return resp;
	}

}
