/*
 * Sends a request body over HTTP and reads the reply, leaving the actual transport to subclasses
 * through sendData, closeConnection, allocateBuffer, handleResponse and addHttpHeaderField.
 * sendRequest may gzip the body first, then loops over attempts: it reloads cookies before each
 * attempt, calls sendData, and retries failed attempts up to the retry count from the transport
 * params. applyHeaders and readResponse are protected helpers for subclasses. applyHeaders reads
 * the originalLength that sendRequest sets. readResponse pulls the reply into a buffer and passes
 * it to handleResponse and onRequestData. The byte counters and the aborted flag are per-instance
 * state shared by these steps.
 */
package com.vallevel.sync.client.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.tools.BCompress;
import com.vallevel.tools.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.impl.client.DefaultHttpClient;

public abstract class BAbstractHttpConnection {
    protected static boolean debugLog;
    protected Context context;
    protected ITransportParams transportParams;
    /**
     * Holds the uncompressed body length when sendRequest replaced the body with its gzip form,
     * and -1 otherwise; applyHeaders chooses its length headers from it.
     */
    protected long originalLength;
    protected String url;
    protected boolean compressionRequested;
    protected int bytesSent;
    /**
     * Running total across calls, added to by readResponse when the reply length is known or a
     * buffer is supplied; nothing here resets it.
     */
    protected int bytesReceived;
    /**
     * Set by cancel and checked at the start of each attempt in sendRequest. Nothing in this class
     * clears it, so after cancel every later sendRequest returns 0 without sending.
     */
    protected boolean aborted;
    /**
     * Static and shared by all instances; it is bumped once per sendRequest call, not once per
     * retry attempt.
     */
    protected static int connectionCount;

    static {
        debugLog = CoreConfig.DEBUG & false;
    }

    /**
     * A null params argument is replaced by BTransportParamsFactory.createDefault, so the rest of
     * the class normally sees non-null params; originalLength starts at -1, meaning no compressed
     * body.
     */
    protected BAbstractHttpConnection(Context context, ITransportParams params) {
        originalLength = -1L;
        transportParams = params;
        bytesSent = 0;
        bytesReceived = 0;
        this.context = context;
        if (transportParams == null) {
            transportParams = BTransportParamsFactory.createDefault();
        }
    }

    protected final Context getContext() {
        return context;
    }

    /**
     * Gets sent bytes number.
     *
     * @return
     */
    public final int getBytesSent() {
        return bytesSent;
    }

    /**
     * Gets received bytes number.
     *
     * @return
     */
    public final int getBytesReceived() {
        return bytesReceived;
    }

    /**
     * Timeout value will take to connect this.
     *
     * @return Timeout value used to connect.
     */
    protected Integer getTimeout() {
        // The 60000 fallback applies only when transportParams is null, which the constructor
        // otherwise prevents.
        return (transportParams != null) ? transportParams.getSocketTimeout() : 60000;
    }

    /**
     * Conveys a compression request.
     */
    public final void requestCompression(boolean requested) {
        compressionRequested = true;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    /**
     * Closes the subclass connection first, then raises aborted, so a retry loop in sendRequest
     * stops at its next attempt with a result of 0.
     */
    public final void cancel() {
        closeConnection();
        aborted = true;
    }

    protected abstract void closeConnection();

    public void onFinish() {
    }

    /**
     * Sends data to server and retrieves its response through HTTP.
     *
     * @param url             : url
     *
     * @param data          : input data to get the response
     *                        from the server
     * @param expectResponse : unused, a response is always expected
     * @return Returns : number of bytes read from the response
     * @throws IOException
     * @throws BHttpException on server error or empty response once the retries are exhausted.
     */
    public final int sendRequest(String url, byte[] data, boolean expectResponse)
            throws IOException, BHttpException {
        // Reset so that a previous compressed request does not make applyHeaders send gzip headers
        // for this one.
        originalLength = -1L;

        // Compression is tried only for bodies over 256 bytes and kept only if it shrinks them.
        // For example, 1000 bytes gzipped to 300 leaves data at 300 and originalLength at 1000,
        // while a 200-byte body is sent as is.
        if (transportParams.isGzipRequestEnabled() && data != null && data.length > 256) {
            byte[] compressedData = BCompress.gzip(data);
            if (compressedData != null && compressedData.length < data.length) {
                originalLength = data.length;
                data = compressedData;
            }
        }
        connectionCount++;
        int redo = 0;
        // redo counts failed attempts; the loop exits only by return or throw.
        do {
            if (aborted) {
                return 0;
            }

            // buildUrl can vary the address per attempt; by default it returns url unchanged.
            String realUrl = buildUrl(url, redo);
            if (transportParams != null) {
                // Cookies are reloaded from storage before every attempt, so each retry starts
                // from the persisted cookie set.
                transportParams.releaseCookies(context);
            }
            try {
                int result = sendData(realUrl, data, true);
                // A zero-byte result becomes a type 27 BHttpException inside the try, so it is
                // caught below and retried like other transport errors.
                if (result == 0) {
                    Log.e(CoreConfig.serviceName, (new StringBuilder("SYNC - received 0 bytes. Communication error.")).
                            toString());
                    throw new BHttpException(27, (new StringBuilder("Empty server response.")).
                            toString());
                } else {
                    return result;
                }
            } catch (HttpRedirectException e) {
                throw e;
            } catch (BHttpException e) {
                // Types 25 and 26 are rethrown without a retry; type 23 is rethrown just after
                // redo is incremented, also without waiting.
                if (e.getExceptionType() == 25 || e.getExceptionType() == 26) {
                    throw e;
                }
                Log.e(CoreConfig.serviceName, (new StringBuilder("SYNC - redo = ")).append(++redo).toString());
                // With retryCount 2 the checks pass at redo 1 and 2 and fail at 3, giving three
                // attempts in total; without params only one retry is made.
                if (transportParams == null) {
                    if (redo > 1 || e.getExceptionType() == 23) {
                        throw e;
                    }
                } else if (redo > transportParams.getRetryCount() || e.getExceptionType() == 23) {
                    throw e;
                }
                try {
                    // getRetryDelay defaults to 0 ms. An interrupted or failed sleep is only
                    // logged, and the next attempt still runs.
                    Thread.sleep(getRetryDelay());
                } catch (Exception ee) {
                    Log.e(CoreConfig.serviceName, "", ee);
                }
            } catch (IOException e) {
                throw e;
            }
        } while (true);
    }

    protected abstract int sendData(String url, byte[] data, boolean expectResponse)
            throws IOException, BHttpException;

    protected abstract void onRequestData(int i, byte[] data);

    protected abstract DefaultHttpClient getHttpClient();

    /**
     * Builds the url used for the given attempt, by default the url itself.
     *
     * @param url     : url = http(s)://server_url
     * @param attempt : retry attempt
     */
    protected String buildUrl(String url, int attempt) {
        return url;
    }

    /**
     * Wraps the stream in a gunzip stream when the encoding value contains "gzip", and otherwise
     * hands back the same stream; a null stream yields null. Every return path yields
     * inputStream2, so the debug-guarded early returns do not change the result.
     */
    public static InputStream uncompressResponse(InputStream inputStream, String contentEncoding)
            throws IOException {
        InputStream inputStream2 = null;
        if (inputStream != null) {
            if (contentEncoding != null && contentEncoding.indexOf("gzip") != -1) {
                inputStream2 = BCompress.gunzip(inputStream);
            } else {
                inputStream2 = inputStream;
                if (debugLog) {
                    Log.d(CoreConfig.serviceName, (new StringBuilder("SYNC - uncompressResponse: response not in GZIP - ")).append(contentEncoding == null ? "empty" : contentEncoding).toString());
                    return inputStream2;
                }
            }
        } else {
            inputStream2 = inputStream;
            if (CoreConfig.DEBUG) {
                return inputStream2;
            }
        }
        return inputStream2;
    }

    /**
     * Read response.
     *
     * @param inputStream           : the input stream recovered from server
     * @param size                  : size of the data input stream
     * @param contentLengthAsString : field reflecting the size of the data input stream
     * @param contentEncoding       : field reflecting the output stream's encoding style
     * @return bytesRead : number of bytes received
     * @throws IOException
     * @throws BHttpException if no data is returned while a response is expected
     *             and empty responses are not allowed.
     */
    protected final int readResponse(InputStream inputStream, int size,
                                     String contentLengthAsString, String contentEncoding, boolean expectResponse)
            throws IOException, BHttpException {
        InputStream inputStream2 = inputStream;
        int bytesRead = 0;
        // allocateBuffer decides the read mode. A null buffer means reading exactly the announced
        // length into a fresh array, or the whole stream when no length is known. A non-null
        // buffer caps how much is read.
        byte dataBuffer[] = allocateBuffer(expectResponse);
        try {
            inputStream2 = uncompressResponse(inputStream, contentEncoding);
            // Content-Length is parsed only when no decompression happened, since after gunzip the
            // header describes the compressed size. A non-numeric header throws
            // NumberFormatException after the finally block closes the stream.
            if (size == -1 && inputStream2 == inputStream && !TextUtils.isEmpty(contentLengthAsString)) {
                size = Integer.parseInt(contentLengthAsString);
            }
            if (size > 0 || dataBuffer != null) {
                if (debugLog) {
                    Log.d(CoreConfig.serviceName, (new StringBuilder("HTTP SYNC - readResponse len ")).append(size).toString());
                }
                if (dataBuffer == null) {
                    dataBuffer = readUpTo(inputStream2, size);
                    bytesRead = dataBuffer.length;
                } else {
                    // With a 400-byte buffer and Content-Length 500, only the first 400 bytes are
                    // read; with an unknown length (-1), the buffer length becomes the limit.
                    if (size > dataBuffer.length) {
                        Log.e(CoreConfig.serviceName, (new StringBuilder("HTTP SYNC - BHttpConnection.send(): size received greater than max expected (")).append(size).append(", ").append(dataBuffer.length).append(")").toString());
                        size = dataBuffer.length;
                    } else if (size == -1) {
                        size = dataBuffer.length;
                    }
                    int readSize = 0;
                    // Reads until size is reached or the stream ends, and zero-byte reads just
                    // loop again. The buffer may hold stale bytes past bytesRead, so consumers go
                    // by bytesRead.
                    while (bytesRead < size && readSize != -1) {
                        readSize = inputStream2.read(dataBuffer, bytesRead, size - bytesRead);
                        if (debugLog) {
                            Log.d(CoreConfig.serviceName, (new StringBuilder("HTTP SYNC - readResponse input.read ")).append(readSize).toString());
                        }
                        if (readSize > 0) {
                            bytesRead += readSize;
                        }
                    }
                }
                bytesReceived += bytesRead;
            } else {
                // Reached when there is no buffer and no positive length (unknown or 0): the whole
                // stream is copied into a new array.
                if (inputStream2 != null) {
                    if (debugLog) {
                        Log.d(CoreConfig.serviceName, (new StringBuilder("HTTP SYNC - readResponse looking for data")).toString());
                    }
                    ByteArrayOutputStream actualData = new ByteArrayOutputStream();
                    IoUtils.copy(inputStream2, actualData);
                    dataBuffer = actualData.toByteArray();
                    bytesRead = dataBuffer.length;
                    size = bytesRead;
                    if (debugLog) {
                        Log.d(CoreConfig.serviceName, (new StringBuilder("HTTP SYNC - readResponse IoUtils.copy len ")).append(bytesRead).toString());
                    }
                }
                if (bytesRead <= 0) {
                    if (debugLog) {
                        Log.d(CoreConfig.serviceName, (new StringBuilder("HTTP SYNC - readResponse len == -1")).toString());
                    }
                    // An empty reply fails with type 16 only when a response is expected and the
                    // params do not allow empty responses.
                    if (!expectResponse || transportParams.isEmptyResponseAllowed()) {
                        // an empty response is accepted
                    } else {
                        throw new BHttpException(16, (new StringBuilder("No data")).toString());
                    }
                }
            }
            if (debugLog) {
                Log.d(CoreConfig.serviceName, (new StringBuilder("HTTP SYNC - BHttpConnection.send(): size received = ")).append(size).append(", bytesRead = ").append(bytesRead).toString());
            }
        } finally {
            // The stream actually read from is closed even when reading throws; a close failure is
            // only logged.
            if (inputStream2 != null) {
                try {
                    inputStream2.close();
                } catch (IOException closeException) {
                    Log.e(CoreConfig.serviceName, "HTTP SYNC - IOException on inputStream.close().", closeException);
                }
            }
        }

        // handleResponse gets the buffer even when nothing was read, after the stream is closed;
        // onRequestData runs only when data arrived and sync is enabled.
        handleResponse(expectResponse, dataBuffer);

        if (CoreConfig.syncEnabled && bytesRead > 0) {
            onRequestData(bytesRead, dataBuffer);
        }

        return bytesRead;
    }

    /**
     * Reads at most limit bytes in 8192-byte chunks, stopping early at end of stream. For limit
     * 20000 the reads ask for 8192, 8192 and 3616 bytes; a shorter stream yields a shorter array.
     */
    private static byte[] readUpTo(InputStream in, int limit) throws IOException {
        byte[] chunk = new byte[8192];
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(limit, chunk.length));
        int remaining = limit;
        int n;
        while (remaining > 0 && (n = in.read(chunk, 0, Math.min(chunk.length, remaining))) != -1) {
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    protected abstract byte[] allocateBuffer(boolean readResponse);

    protected abstract void handleResponse(boolean expectResponse, byte data[]);

    protected void onStart() {
    }

    protected int getRetryDelay() {
        return 0;
    }

    /**
     * Reports the params' compressionEnabled setting, and false when there are no params.
     */
    protected final boolean isParamsFlagSet() {
        return transportParams != null && transportParams.isCompressionEnabled();
    }

    protected abstract void addHttpHeaderField(String name, String value);

    /**
     * length is the size of the body as it will be sent. When the body was gzipped,
     * x-vox-compressed-len carries that size and x-vox-content-length carries the original: 1000
     * bytes sent as 300 yields 300 and 1000. An uncompressed body reports its own length.
     */
    protected void applyHeaders(int length) {
        if (originalLength > 0) {
            addHttpHeaderField("x-vox-compressed-len", Integer.toString(length));
            addHttpHeaderField("Content-Encoding", "gzip");
            addHttpHeaderField("x-vox-content-length", Long.toString(originalLength));
        } else {
            addHttpHeaderField("x-vox-content-length", Integer.toString(length));
        }
        String contentType = "application/vnd.syncml+wbxml";
        if (transportParams != null) {
            String agent = transportParams.getUserAgent();
            if (agent != null) {
                if (debugLog) {
                    Log.i(CoreConfig.serviceName, (new StringBuilder("SYNC - setHTTPHeaderFields: User-Agent: ")).append(agent).toString());
                }
                addHttpHeaderField("user-agent", agent);
            }
            // Persisted cookies are copied into the HTTP client only when cookie keeping or cookie
            // sessions are on.
            if ( this.transportParams.isKeepCookies() || this.transportParams.isCookieSessionEnabled() )
            {
                this.transportParams.storeCookies(this.context, this.getHttpClient());
            }
            // Credentials are applied before the header map is copied. With BBasicTransportParams,
            // basic auth puts an Authorization entry into that same map, so it is sent in this
            // pass.
            this.transportParams.applyCredentials(getHttpClient());
            Map<String, String> cookies = this.transportParams.getHeaders();
            if (cookies != null && cookies.size() > 0) {
                for (Map.Entry<String, String> header : cookies.entrySet()) {
                    String key = header.getKey();
                    String value = header.getValue();
                    // Entries with null values are skipped rather than sent as empty headers.
                    if (value != null) {
                        addHttpHeaderField(key, value);
                        continue;
                    }
                    if (debugLog) {
                        Log.w(CoreConfig.serviceName, (new StringBuilder("SYNC - setHTTPHeaderFields: HTTP Header Field cancelled as key ")).append(key).append(" is set to null").toString());
                    }
                }

            }
            // The params' content type, when set, replaces the WBXML default.
            contentType = transportParams.getContentType() != null ? transportParams.getContentType() : contentType;
        }
        if (!TextUtils.isEmpty(contentType)) {
            if (debugLog) {
                Log.i(CoreConfig.serviceName, (new StringBuilder("SYNC - setHTTPHeaderFields: Content-Type: ")).append(contentType).toString());
            }
            addHttpHeaderField("Content-Type", contentType);
        }
        // Asks for gzip replies whenever gzip request bodies are enabled, which uncompressResponse
        // then unpacks.
        if (transportParams.isGzipRequestEnabled()) {
          addHttpHeaderField("Accept-Encoding", "gzip");
        }
    }
}
