/*
 * Fetches an item listing from a peer and reports it through an IItemCollectionCallback. execute
 * builds the path with buildQuery, opens the connection, optionally sends a user-inventory header,
 * then branches on the status code. A full response is parsed from JSON into an ItemCollection and
 * passed to onSuccess. A not-ready or partial response is reported as progress. Any other status,
 * auth failure or I/O or JSON failure ends in onUnauthorized or onError, and the connection is
 * closed on every path.
 */
package com.minonia.p2p.handlers.client;

import android.text.TextUtils;

import com.minonia.p2p.callbacks.IItemCollectionCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.common.IPeer;
import com.minonia.p2p.common.P2PAuthException;
import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.common.P2PHttpException;
import com.minonia.p2p.common.P2PJsonException;
import com.minonia.p2p.containers.ItemCollection;
import com.minonia.p2p.containers.Progress;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.helpers.JSONHelper;
import com.minonia.p2p.server.HttpStatus;
import com.minonia.p2p.utilities.MinoniaIOUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class GetItems extends CallbackRequestHandler
{
    private final IItemCollectionCallback callback;
    private final String folder;
    private final int limit;
    private final boolean refresh;
    /**
     * Sent as the user-inventory request header when non-null; the first constructor leaves it
     * null, so no header is sent.
     */
    private final String userInventory;
    
    public GetItems(final ILogging logging, final IConfiguration configuration, final IPeer peer, final String token, final Encryption encryption, final int timeout, final String folder, final int limit, final boolean refresh, final IItemCollectionCallback callback) {
        super(logging, configuration, peer, token, encryption, timeout);
        this.folder = folder;
        this.limit = limit;
        this.refresh = refresh;
        this.callback = callback;
        this.userInventory = null;
    }
    
    /**
     * Same as the first constructor but also carries userInventory; note it comes before timeout
     * in the argument order.
     */
    public GetItems(final ILogging logging, final IConfiguration configuration, final IPeer peer, final String token, final Encryption encryption, final String userInventory, final int timeout, final String folder, final int limit, final boolean refresh, final IItemCollectionCallback callback) {
        super(logging, configuration, peer, token, encryption, timeout);
        this.folder = folder;
        this.limit = limit;
        this.refresh = refresh;
        this.callback = callback;
        this.userInventory = userInventory;
    }
    
    /**
     * Builds the request path with refresh and limit always present and folder only when given;
     * e.g. refresh false, limit 20, folder "a b" gives
     * "/getitems?refresh=false&limit=20&folder=a+b".
     */
    private String buildQuery() {
        final StringBuilder sb = new StringBuilder("/getitems");
        sb.append("?");
        sb.append("refresh");
        sb.append("=");
        // Both branches append the text true or false, since Boolean.FALSE prints as "false".
        sb.append(this.refresh ? "true" : Boolean.FALSE);
        sb.append("&");
        sb.append("limit");
        sb.append("=");
        sb.append(this.limit);
        // A null or empty folder adds no folder parameter.
        if (this.folder != null && this.folder.length() > 0) {
            try {
                final String encoded = URLEncoder.encode(this.folder, "UTF-8");
                sb.append("&");
                sb.append("folder");
                sb.append("=");
                sb.append(encoded);
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
    
    @Override
    protected final void execute() {
        HttpURLConnection connection = null;
        boolean fileShareMode = false;
        try {
            connection = this.openConnection(this.buildQuery());
            // The loop body runs once: both paths break, after at most setting the header.
            while (true) {
                logging.info("P2P-STREAM HTTP-REQUEST got base connection");
                if (this.userInventory != null) {
                    logging.info("P2P-STREAM HTTP-REQUEST userInventory= " + this.userInventory);
                    connection.setRequestProperty("user-inventory", this.userInventory);
                    break;
                }
                break;
            }
            logging.info("P2P-STREAM HTTP-REQUEST requesting response");
            final int responseCode = this.getResponseCode(connection);
            logging.info("P2P-STREAM HTTP-REQUEST processing response " + responseCode);
            logging.debug("GetItems.processResponse, response is " + String.valueOf(responseCode));
            // OK and SERVICE_READY go to the body-parsing branch, MULTI_STATUS reports not-ready
            // progress, NO_CONTENT and PARTIAL_CONTENT report a percentage, and every other code
            // throws.
            if (responseCode != HttpStatus.OK.getRequestStatus() && responseCode != HttpStatus.SERVICE_READY.getRequestStatus()) {
                if (responseCode != HttpStatus.MULTI_STATUS.getRequestStatus()) {
                    if (responseCode == HttpStatus.NO_CONTENT.getRequestStatus() || responseCode == HttpStatus.PARTIAL_CONTENT.getRequestStatus()) {
                        logging.debug("GetItems.processResponse, partial/no content");
                        final String headerField = connection.getHeaderField("progress-percentage");
                        // Percentage stays 0 when the header is missing or not a plain integer;
                        // "45" gives 45, while "45%" fails to parse and leaves 0.
                        int percentage = 0;
                        if (headerField != null) {
                            logging.debug("GetItems.processResponse, percentage is " + headerField);
                            try {
                                percentage = Integer.valueOf(headerField);
                            }
                            catch (Exception e) {}
                        }
                        // The partial-inventory header is passed as read, so it may be null.
                        this.callback.onProgressMessage(percentage, connection.getHeaderField("partial-inventory"));
                        // Returns without calling onSuccess; the finally block still closes the
                        // connection.
                        return;
                    }
                    logging.warn("GetItems.processResponse, throwing exception");
                    // Caught below by the P2PHttpException clause and passed to onError.
                    throw new P2PHttpException(responseCode, connection.getResponseMessage());
                }
                else {
                    logging.debug("GetItems.processResponse, notReady");
                    // MULTI_STATUS is reported as progress 0 with no Progress object.
                    this.callback.onProgress(0, (Progress) null);
                }
            }
            else {
                // A body that is not a JSON object makes the JSONObject constructor throw
                // JSONException, which is wrapped in a P2PException for onError.
                final String body = MinoniaIOUtils.readToString(this.getResponseStream(connection));
                logging.debug("GetItems.processResponse, creating JSON Object from: " + body);
                final JSONObject jsonObject = new JSONObject(body);
                final String inventory = connection.getHeaderField("inventory");
                logging.debug("GetItems.processResponse, creating JSON Object from: Header : inventory : " + inventory);
                ItemCollection collection;
                // When the inherited handler options supply a JSON transformer, the parsed object
                // is transformed before it is converted to a collection.
                if (handlerOptions.getJsonTransformer() != null) {
                    collection = new JSONHelper().itemCollectionFromJson(handlerOptions.getJsonTransformer().transform(jsonObject));
                }
                else {
                    collection = new JSONHelper().itemCollectionFromJson(jsonObject);
                }
                logging.debug("GetItems.processResponse, JSON Object created");
                // The inventory header is set on the collection only when it is present and
                // non-empty.
                if (inventory != null && !inventory.isEmpty()) {
                    collection.setInventory(inventory);
                }
                final String share = connection.getHeaderField("x-share");
                // fileShareMode is true only for an x-share header equal to "yes", ignoring case. A
                // missing header or any other value leaves it false.
                if (!TextUtils.isEmpty(share) && "yes".equalsIgnoreCase(share)) {
                    fileShareMode = true;
                }
                collection.setFileShareMode(fileShareMode);
                logging.debug("GetItems.processResponse, success, file share mode=" + collection.isFileShareMode());
                this.callback.onSuccess(collection);
            }
        }
        catch (P2PAuthException e) {
            logging.info("P2P-STREAM HTTP-REQUEST processing P2PAuthException ");
            // Auth failures go to onUnauthorized instead of onError.
            this.callback.onUnauthorized();
        }
        catch (P2PJsonException e) {
            logging.info("P2P-STREAM HTTP-REQUEST processing P2PJsonException ");
            this.callback.onError(e);
        }
        catch (P2PHttpException e) {
            logging.info("P2P-STREAM HTTP-REQUEST processing P2PHttpException ");
            this.callback.onError(e);
        }
        catch (P2PException e) {
            logging.info("P2P-STREAM HTTP-REQUEST processing P2PException ");
            this.callback.onError(e);
        }
        catch (IOException e) {
            logging.info("P2P-STREAM HTTP-REQUEST processing IOException ");
            this.callback.onError(new P2PException(e));
        }
        catch (JSONException e) {
            logging.info("P2P-STREAM HTTP-REQUEST processing JSONException ");
            this.callback.onError(new P2PException(e));
        }
        finally {
            // connection is still null here if openConnection threw.
            this.closeConnection(connection);
        }
    }
}
