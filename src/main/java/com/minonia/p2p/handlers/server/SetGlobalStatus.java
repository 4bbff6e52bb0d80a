/*
 * Accepts a global status posted as JSON in the status header. The JSON is parsed into a Status,
 * logged and passed to the callback's onMessage, and success is answered with 202.
 */
package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.containers.Status;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.helpers.Utils;
import com.minonia.p2p.server.HttpEngine;
import com.minonia.p2p.server.HttpStatus;

import java.util.Map;

import org.json.JSONObject;

public class SetGlobalStatus extends ResponseHandler {
    public SetGlobalStatus(ILogging l, IConfiguration c, IServerCallback s, String token, Encryption e, Map<String, String> headers) {
        super(l, c, s, token, e, headers);
    }

    @Override
    public final HttpEngine.Response respond() {
        try {
            if (this.headers.containsKey("status")) {
                String statusJson = this.headers.get("status");
                // A malformed JSON value makes the JSONObject constructor throw, and the catch
                // below turns that into the same 400 as a missing header.
                Status status = Status.fromJson(new JSONObject(statusJson));
                this.logger.info("SERVER/setGlobalStatus posted (Status." + status.getStatus().toString() + ", eta=" + status.getEta() + " formatted=" + Utils.formatTime(status.getEta()) + ") timeout=" + this.timeout);
                // An exception from the callback also ends in that 400, not a 500.
                this.callback.onMessage(status);
                return createResponse(HttpStatus.ACCEPTED, "", "Success");
            }
        } catch (Exception e) {
        }
        return badRequest("A status must be specified");
    }
}
