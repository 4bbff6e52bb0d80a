/*
 * Base for the server's request handlers. It stores one request's callback, headers and
 * parameters, decides in the constructor how the response is marked for encryption, and builds
 * responses that all carry the same headers. handle installs the compatibility callback, applies
 * the server version from the headers, checks the token and only then calls the subclass's
 * respond. Subclasses build replies with createResponse or createStreamResponse and pass body
 * streams through wrapStream or encryptInput.
 */
package com.minonia.p2p.handlers.server;

import android.text.TextUtils;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.containers.Os;
import com.minonia.p2p.handlers.BaseHandler;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpEngine;
import com.minonia.p2p.server.HttpStatus;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;

public abstract class ResponseHandler extends BaseHandler {
    final IServerCallback callback;
    final Map<String, String> headers;
    final Map<String, String> parameters;

    /**
     * Implemented by each handler. It is called only from handle, after the token check passes and
     * compatibilityCallback has been set.
     */
    public abstract HttpEngine.Response respond();

    ResponseHandler(ILogging l, IConfiguration c, IServerCallback s, String token, Encryption e, Map<String, String> headers) {
        // Handlers without query parameters use this form, which leaves parameters null.
        this(l, c, s, token, e, headers, null);
    }

    ResponseHandler(ILogging l, IConfiguration c, IServerCallback s, String token, Encryption e, Map<String, String> headers, Map<String, String> parameters) {
        super(l, c, token, e);
        this.configuration = c;
        this.callback = s;
        this.headers = headers;
        this.parameters = parameters;
        // A global "no" disables encryption and a global "yes" forces it; otherwise the
        // client's x-encrypt header is used as is, defaulting to "yes"
        String shouldEncrypt = "no";
        // A null Encryption also leaves the answer at no, whatever the setting or the client
        // header says.
        if (!"no".equalsIgnoreCase(encryptHeaderSetting) && e != null) {
            if ("yes".equalsIgnoreCase(encryptHeaderSetting)) {
                shouldEncrypt = "yes";
            } else {
                // headers must be non-null on this path. Any non-empty value, not only yes or no,
                // is kept and echoed in x-encrypted.
                shouldEncrypt = headers.get("x-encrypt");
                if (TextUtils.isEmpty(shouldEncrypt)) {
                    shouldEncrypt = "yes";
                }
            }
        }
        this.requestEncryptHeader = shouldEncrypt;
        l.debug("should encrypt response=" + this.requestEncryptHeader);
    }

    /**
     * Shared by every response builder, so errors, 204s and streams carry the same metadata. The
     * compatibility headers appear only when a compatibility object exists. Client-info headers
     * appear only for fields that are set, and os is omitted when it is Os.unknown.
     */
    private void addHeaders(HttpEngine.Response response) {
        if ((this.compatibilityCallback != null ? this.compatibilityCallback.getCompatibility() : null) != null) {
            response.addHeader("X-Application-Version", this.compatibilityCallback.getCompatibility().getVersion().toString());
            response.addHeader("ADDRESS-BOOK-COMPATIBLITY", "1");
        }
        response.addHeader("ApiVersion", this.configuration.getApiVersion());
        if (this.configuration.getClientInfo() != null) {
            if (this.configuration.getClientInfo().getOs() != Os.unknown) {
                response.addHeader("os", this.configuration.getClientInfo().getOs().toString());
            }
            if (this.configuration.getClientInfo().getIdentifier() != null) {
                response.addHeader("client-identifier", this.configuration.getClientInfo().getIdentifier());
            }
            if (this.configuration.getClientInfo().getUserAgent() != null) {
                response.addHeader("user-agent", this.configuration.getClientInfo().getUserAgent());
            }
        }
        // Reports the decision made in the constructor for this request.
        response.addHeader("x-encrypted", this.requestEncryptHeader);
    }

    final HttpEngine.Response createResponse(HttpStatus status, String contentType, String message) {
        this.logger.debug("Status=" + status.toString() + ", Text=" + message);
        HttpEngine.Response response = new HttpEngine.Response(status, contentType, message);
        addHeaders(response);
        return response;
    }

    /**
     * The stream is handed to the response as given, so callers wrap it themselves, usually with
     * wrapStream.
     */
    final HttpEngine.Response createStreamResponse(HttpStatus status, String contentType, InputStream stream) {
        return createStreamResponseWithCallback(status, contentType, stream, null);
    }

    private HttpEngine.Response createStreamResponseWithCallback(HttpStatus status, String contentType, InputStream stream, Runnable callback) {
        HttpEngine.Response response = new HttpEngine.Response(status, contentType, stream, null);
        addHeaders(response);
        return response;
    }

    public final HttpEngine.Response badRequest(String message) {
        return createResponse(HttpStatus.BAD_REQUEST, "", message);
    }

    public final HttpEngine.Response internalError() {
        return createResponse(HttpStatus.INTERNAL_ERROR, "", "Internal server error");
    }

    public HttpEngine.Response handle(ICompatibilityCallback callback) {
        this.compatibilityCallback = callback;
        // Runs before the token check, so it is applied even to requests that end up unauthorized.
        applyServerVersion(this.headers);
        // Requests are allowed when no token is configured or the token header matches
        boolean allow = this.token == null;
        if (!allow) {
            if (this.headers.containsKey("token") && this.headers.get("token").equals(this.token)) {
                allow = true;
            }
        }
        if (allow) {
            return respond();
        }
        // A rejected request still passes through createResponse, so it carries the standard
        // headers.
        return createResponse(HttpStatus.UNAUTHORIZED, "", "Unauthorized");
    }

    protected final InputStream openFileStream(String fileName) throws FileNotFoundException {
        return wrapStream(new FileInputStream(fileName));
    }

    protected final InputStream wrapStream(InputStream stream) {
        // encryptInput is applied first and buffering is added on top, so reads from the response
        // are buffered over the encrypted data.
        return new BufferedInputStream(encryptInput(stream));
    }
}
