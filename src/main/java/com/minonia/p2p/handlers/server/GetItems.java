/*
 * Serves the item collection as JSON, choosing the reply from what the server callback returns.
 * respond passes the request's parameters and headers to the callback, and buildResponse turns the
 * result into one of three replies: a 204 when there is no result, a 200 JSON body with inventory
 * headers when the collection exists, or, while the collection is still missing, either a 204 with
 * progress headers or a 200 drip stream that is filled later. buildJson serialises a collection
 * and applies the compatibility transform that handle installs before respond runs.
 */
package com.minonia.p2p.handlers.server;

import com.minonia.mct.sdk.Mct;
import com.minonia.p2p.IConstants;
import com.minonia.p2p.callbacks.IGetItemCollectionResult;
import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.containers.FileShareContent;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.ItemCollection;
import com.minonia.p2p.helpers.DripByteArrayInputStream;
import com.minonia.p2p.helpers.DripByteArrayInputStream$Callback;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.helpers.JSONHelper;
import com.minonia.p2p.server.HttpEngine;
import com.minonia.p2p.server.HttpStatus;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetItems extends ResponseHandler implements IConstants {
    /**
     * When the collection is missing, false answers 204 with progress headers, and true returns a
     * 200 DripByteArrayInputStream that is filled from the result later.
     */
    final boolean dripEnabled;

    public GetItems(ILogging l, IConfiguration c, IServerCallback s, String token, Encryption e, boolean dripEnabled, Map<String, String> headers, Map<String, String> parameters) {
        super(l, c, s, token, e, headers, parameters);
        this.dripEnabled = dripEnabled;
    }

    @Override
    public final HttpEngine.Response respond() {
        logger.info("getItems requested");
        if (this.parameters.containsKey("limit")) {
            Integer.parseInt(this.parameters.get("limit"));
        }
        if (this.parameters.containsKey("refresh")) {
            Boolean.parseBoolean(this.parameters.get("refresh"));
        }
        return buildResponse(this.callback.getItems(this.parameters, this.headers));
    }

    /**
     * Returns the compatibility object's transform of the JSONHelper output when one exists, and
     * the plain JSON otherwise. It reads compatibilityCallback, which handle sets before respond
     * runs.
     */
    final JSONObject buildJson(ItemCollection itemCollection) throws JSONException {
        JSONObject collection = new JSONHelper().toJson(itemCollection);
        if (this.compatibilityCallback.getCompatibility() == null) {
            return collection;
        }
        return this.compatibilityCallback.getCompatibility().transform(collection);
    }

    private HttpEngine.Response buildResponse(final IGetItemCollectionResult r) {
        try {
            String partialInventory = "";
            HttpEngine.Response response;
            // No result at all gets a bare 204 with no progress or inventory headers.
            if (r == null) {
                return createResponse(HttpStatus.NO_CONTENT, "", "The collection is not ready");
            }
            ItemCollection collection = r.getCollection();
            if (collection != null) {
                // toString(1) indents with one space per level, and getBytes uses the platform
                // default charset.
                String collectionJsonStr = buildJson(collection).toString(1);
                logger.debug("GetItems : collectionJsonStr : " + collectionJsonStr);
                InputStream stream = wrapStream(new ByteArrayInputStream(collectionJsonStr.getBytes()));
                response = createStreamResponse(HttpStatus.OK, "application/json", stream);
                response.addHeader("progress-percentage", "100");
                // x-share reflects the FileShareContent singleton at the moment this response is
                // built.
                response.addHeader("inventory", buildHeaderInventory(collection));
                response.addHeader("x-share", FileShareContent.getInstance().isFileShareMode() ? "yes" : "no");
            } else if (!GetItems.this.dripEnabled) {
                logger.debug("GetItems : Drip is not enabled");
                response = createResponse(HttpStatus.NO_CONTENT, "", "The collection is not ready");
                // Progress comes from the result only in this branch; both 200 branches send a
                // fixed 100.
                response.addHeader("progress-percentage", String.valueOf(r.getProgress()));
                logger.debug("GetItems : Adding partial-inventory category counts");
                ItemCollection pCollection = r.getPartialCollection();
                if (pCollection == null) {
                    logger.debug("GetItems : No partial collection");
                } else {
                    partialInventory = buildHeaderInventory(pCollection);
                }
                // This header is always present in this branch, as an empty string when there is
                // no partial collection.
                response.addHeader("partial-inventory", partialInventory);
            } else {
                logger.debug("GetItems : Drip is enabled");
                final DripByteArrayInputStream stream = new DripByteArrayInputStream();
                // Feeds the collection JSON into the stream once it becomes available
                stream.setCallback(new DripByteArrayInputStream$Callback() {
                    @Override
                    public final boolean onRead() {
                        // Returns true while r still has no collection. Once it has one, it tries
                        // to set the stream's buffer to the JSON and returns false.
                        if (r.getCollection() == null) {
                            return true;
                        }
                        try {
                            logger.debug("GetItems : items retrieved");
                            // The collection is fetched from r again at read time, so the body
                            // reflects what r holds when the stream is read.
                            stream.setBuffer(buildJson(r.getCollection()).toString(1).getBytes());
                        } catch (JSONException e) {
                        }
                        return false;
                    }
                });
                stream.setEnabled(true);
                response = createStreamResponse(HttpStatus.OK, "application/json", wrapStream(stream));
                response.addHeader("progress-percentage", "100");
            }
            return response;
        } catch (Exception e2) {
            // Any failure, including serialisation in the ready branch, is logged and becomes a
            // generic 500.
            logger.error("GetItems", e2);
            return internalError();
        }
    }

    // Builds "name:count:sourceCount;" entries for every category and item
    private String buildHeaderInventory(ItemCollection c) {
        // Example: category photos with count 5 and source count 7, then item a1 with count 2 and
        // source count 4, gives photos:5:7;a1:2:4;. A null collection gives an empty string.
        String inventory = "";
        if (c != null) {
            for (String cat : c.getCategoryNames()) {
                int count = c.countOfCategory(cat);
                int sourceCount = Mct.getInstance().getCategoryCount(cat);
                inventory = ((inventory + cat + ":") + count + ":") + sourceCount + ";";
            }
            for (String key : c.getItemKeys()) {
                Item item = c.getItem(key);
                int count2 = item.getCount();
                // Items are looked up in Mct with their key used as a category name. A status of
                // source_perm_denied, compared ignoring case, replaces that count with 3.
                int sourceItemCount = Mct.getInstance().getCategoryCount(key);
                if (item.getStatus().equalsIgnoreCase("source_perm_denied")) {
                    sourceItemCount = 3;
                }
                inventory = ((inventory + key + ":") + count2 + ":") + sourceItemCount + ";";
            }
        }
        logger.debug("GetItems : buildHeaderInventory=" + inventory);
        return inventory;
    }
}
