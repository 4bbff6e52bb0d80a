package com.minonia.p2p.handlers.client;

import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.common.IPeer;
import com.minonia.p2p.common.P2PAuthException;
import com.minonia.p2p.handlers.BaseHandler;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.utilities.Compatibility;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Base of the client requests: one request to the peer, answered through the request's callback.
 * run() performs it on the calling thread.
 */
public abstract class CallbackRequestHandler extends BaseHandler implements Runnable {

    /** Options of a request: the transformer applied to received JSON documents, if any. */
    public static class HandlerOptions {
        private Compatibility jsonTransformer;

        public final Compatibility getJsonTransformer() {
            return jsonTransformer;
        }

        public final void setJsonTransformer(Compatibility jsonTransformer) {
            this.jsonTransformer = jsonTransformer;
        }
    }

    protected final ILogging logging;
    protected final ILogging log;
    protected final HandlerOptions handlerOptions = new HandlerOptions();
    protected HttpURLConnection activeConnection;

    /**
     * @param token the token the server expects in the token header, null for none
     */
    protected CallbackRequestHandler(ILogging logging, IConfiguration configuration, IPeer peer, String token,
            Encryption encryption, int timeout) {
        super(logging, configuration, token, encryption, peer, timeout);
        this.logging = logging;
        this.log = logging;
    }

    public final void setCompatibilityCallback(ICompatibilityCallback callback) {
        this.compatibilityCallback = callback;
    }

    @Override
    public final void run() {
        execute();
    }

    protected void execute() {
        processResponse();
    }

    protected void processResponse() {
    }

    protected final HttpURLConnection openConnection(String path) throws IOException {
        activeConnection = getBaseConnection(path);
        return activeConnection;
    }

    /** Sends the request; throws P2PAuthException when the server answers 401. */
    protected final int getResponseCode(HttpURLConnection connection) throws IOException, P2PAuthException {
        return checkResponse(connection);
    }

    protected final void closeConnection(HttpURLConnection connection) {
        disconnectQuietly(connection);
    }

    /** The response body, decrypted when the server encrypted it. */
    protected final InputStream wrapStream(InputStream stream) {
        return decryptInput(stream);
    }

    protected final InputStream wrapInputStream(InputStream stream) {
        return decryptInput(stream);
    }
}
