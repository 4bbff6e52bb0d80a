/*
 * Fetches a feedback score from a peer with a GET to "/getfeedbackscore" and reports the result
 * through the IFeedbackScoreCallback passed to the constructor. processResponse opens the
 * connection through the inherited openConnection, picks a branch on the response code and maps
 * each exception type to a callback method. The connection is closed in the finally block on every
 * path that leaves the try.
 */
package com.minonia.p2p.handlers.client;

import com.minonia.p2p.callbacks.IFeedbackScoreCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.common.IPeer;
import com.minonia.p2p.common.P2PAuthException;
import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.common.P2PHttpException;
import com.minonia.p2p.common.P2PJsonException;
import com.minonia.p2p.containers.FeedbackScore;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.helpers.JSONHelper;
import com.minonia.p2p.server.HttpStatus;
import com.minonia.p2p.utilities.MinoniaIOUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFeedbackScore extends CallbackRequestHandler {

    private final IFeedbackScoreCallback callback;

    public GetFeedbackScore(
            final ILogging logging,
            final IConfiguration configuration,
            final IPeer trustedPeer,
            final String token,
            final Encryption encryption,
            final int timeOut,
            final IFeedbackScoreCallback callback
    ) {
        super(logging, configuration, trustedPeer, token, encryption, timeOut);

        this.callback = callback;
    }

    @Override
    protected final void processResponse() {
        HttpURLConnection serverConnection = null;
        // Stays null when reading or parsing the body fails. The null check below turns that case
        // into a P2PException.
        FeedbackScore feedbackScore = null;

        try {
            serverConnection = openConnection("/getfeedbackscore");
            serverConnection.setRequestMethod("GET");

            // A P2PAuthException raised anywhere in this try block reaches onUnauthorized rather
            // than onError.
            final int responseCode = getResponseCode(serverConnection);

            log.debug("Client GetFeedbackScore.processResponse, response is " + String.valueOf(responseCode));

            // SERVICE_READY counts as success just like OK, so either code leads to the body being
            // parsed.
            if (responseCode == HttpStatus.OK.getRequestStatus()
                    || responseCode == HttpStatus.SERVICE_READY.getRequestStatus()) {
                log.debug("client GetFeedbackScore.processResponse, creating JSON Object");
                try {
                    // Any exception while reading or parsing, JSONException included, is only
                    // logged here. A malformed body therefore reaches onError as the "Item
                    // collection is null" P2PException below, not as a P2PJsonException.
                    JSONObject jsonFeedbackscore = new JSONObject(MinoniaIOUtils.readToString(getResponseStream(serverConnection)));
                    new JSONHelper();
                    feedbackScore = JSONHelper.feedbackScoreFromJson(jsonFeedbackscore);
                    log.debug("client GetFeedbackScore.processResponse, JSON Object created");
                } catch (Exception e) {
                    log.debug("client GetFeedbackScore.processResponse - unable to parse json object.");
                }
                if (feedbackScore == null) {
                    throw new P2PException("Item collection is null");
                }
                log.debug("client GetFeedbackScore.processResponse, success");
                this.callback.onSuccess(feedbackScore);

            } else if (responseCode == HttpStatus.NO_CONTENT.getRequestStatus()
                    || responseCode == HttpStatus.PARTIAL_CONTENT.getRequestStatus()
                    ) {
                // NO_CONTENT and PARTIAL_CONTENT mean the score is not ready yet. onNotAvailable
                // is called whether or not the "progress-percentage" header is present, and it
                // gets no percentage value.
                log.debug("client GetFeedbackScore.processResponse, partial/no content");
                final String percentage = serverConnection.getHeaderField("progress-percentage");
                if (percentage != null) {
                    log.debug("client GetFeedbackScore.processResponse, percentage is " + percentage);
                    try {
                        Integer.valueOf(percentage);
                    } catch (Exception e) {
                        log.debug("client GetFeedbackScore.processResponse - unable to parse percentage.");
                    }
                }
                this.callback.onNotAvailable();

            } else {
                log.error("client GetFeedbackScore.processResponse, throwing exception");
                // Any other code, for example a 500, becomes a P2PHttpException carrying the code
                // and the server's message. It is caught below and handed to onError.
                throw new P2PHttpException(responseCode, serverConnection.getResponseMessage());
            }

        } catch (final P2PAuthException e) {
            this.callback.onUnauthorized();
        } catch (final P2PJsonException e) {
            this.callback.onError(e);
        } catch (final P2PHttpException e) {
            this.callback.onError(e);
        } catch (final P2PException e) {
            this.callback.onError(e);
        } catch (final IOException e) {
            // IOException is wrapped in P2PException before it reaches onError.
            this.callback.onError(new P2PException(e));
        } finally {
            // serverConnection is still null here if openConnection threw.
            closeConnection(serverConnection);
        }
    }

}
