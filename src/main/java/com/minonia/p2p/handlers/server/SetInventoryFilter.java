/*
 * Checks a filter sent with the request. The "filter" header is parsed as a JSON object and then
 * into InventoryItems. If both steps succeed, the handler answers ACCEPTED with "Success". A
 * missing header, or any exception while parsing, ends in the same bad-request response.
 */
package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.containers.InventoryItems;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpEngine;
import com.minonia.p2p.server.HttpStatus;

import java.util.Map;

import org.json.JSONObject;

public class SetInventoryFilter extends ResponseHandler {

    public SetInventoryFilter(ILogging p_logger, IConfiguration p_config, IServerCallback p_callback,
            String p_token, Encryption encr, Map<String,String> headers) {
        super(p_logger, p_config, p_callback, p_token, encr, headers);
    }

    @Override
    public final HttpEngine.Response respond() {
        try {
            logger.info("SetInventoryFilter received");

            if (this.headers.containsKey("filter")) {
                String jsonString = this.headers.get("filter");
                // parsing checks that the filter is well formed; the result is not kept
                new InventoryItems(new JSONObject(jsonString));
                return createResponse(HttpStatus.ACCEPTED, "", "Success");
            }
        } catch (Exception e) {
            // If the filter String was improperly formatted, then handle
            // by falling through to a badRequest return.
        }

        // Both an absent header and a parse exception reach this line, so the caller gets the same
        // message in either case.
        return badRequest("A filter must be set");
    }
}
