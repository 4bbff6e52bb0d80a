package com.bridato.lcc.platform.android;

import com.bridato.lcc.platform.HttpCallback;
import com.bridato.lcc.platform.HttpManager;
import com.bridato.lcc.platform.HttpOperation;
import com.bridato.lcc.platform.HttpResponse;
import com.bridato.lcc.platform.KeyValuePair;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;

import okio.BufferedSink;
import okio.Okio;

/**
 * The client's HttpManager over OkHttp. Each operation runs its request on the calling thread and
 * returns once its HttpCallback has run; the response body is closed after the callback. params
 * go in the query string, except for a POST or PUT without a body, where they are the form.
 */
public class OkHttpManager implements HttpManager {
    private final OkHttpClient client;

    public OkHttpManager(OkHttpClient client) {
        this.client = client;
    }

    public OkHttpManager() {
        this(new OkHttpClient());
    }

    public HttpOperation post(boolean allowCaching, KeyValuePair[] params, String url, KeyValuePair[] headers, String accept,
            String contentType, Object additionalHttpParams, HttpCallback callback) {
        return new Operation("POST", url, params, headers, accept, form(params), callback);
    }

    public HttpOperation postStream(boolean allowCaching, InputStream in, long length, String bodyContentType, KeyValuePair[] params,
            String url, KeyValuePair[] headers, String accept, String contentType, Object additionalHttpParams, HttpCallback callback) {
        return new Operation("POST", withQuery(url, params), null, headers, accept, stream(bodyContentType, in, length), callback);
    }

    public HttpOperation postBytes(boolean allowCaching, byte[] content, String bodyContentType, KeyValuePair[] params, String url,
            KeyValuePair[] headers, String accept, String contentType, Object additionalHttpParams, HttpCallback callback) {
        return new Operation("POST", withQuery(url, params), null, headers, accept, RequestBody.create(type(bodyContentType), content), callback);
    }

    public HttpOperation put(boolean allowCaching, KeyValuePair[] params, String url, KeyValuePair[] headers, String accept,
            String contentType, Object additionalHttpParams, HttpCallback callback) {
        return new Operation("PUT", url, params, headers, accept, form(params), callback);
    }

    public HttpOperation putStream(boolean allowCaching, InputStream in, long length, String bodyContentType, KeyValuePair[] params,
            String url, KeyValuePair[] headers, String accept, String contentType, Object additionalHttpParams, HttpCallback callback) {
        return new Operation("PUT", withQuery(url, params), null, headers, accept, stream(bodyContentType, in, length), callback);
    }

    public HttpOperation putBytes(boolean allowCaching, byte[] content, String bodyContentType, KeyValuePair[] params, String url,
            KeyValuePair[] headers, String accept, String contentType, Object additionalHttpParams, HttpCallback callback) {
        return new Operation("PUT", withQuery(url, params), null, headers, accept, RequestBody.create(type(bodyContentType), content), callback);
    }

    public HttpOperation get(boolean allowCaching, KeyValuePair[] params, String url, KeyValuePair[] headers, String accept,
            String contentType, Object additionalHttpParams, HttpCallback callback) {
        return new Operation("GET", withQuery(url, params), null, headers, accept, null, callback);
    }

    public HttpOperation delete(boolean allowCaching, KeyValuePair[] params, String url, KeyValuePair[] headers, String accept,
            String contentType, Object additionalHttpParams, HttpCallback callback) {
        return new Operation("DELETE", withQuery(url, params), null, headers, accept, null, callback);
    }

    public HttpOperation head(boolean allowCaching, KeyValuePair[] params, String url, KeyValuePair[] headers, String accept,
            String contentType, Object additionalHttpParams, HttpCallback callback) {
        return new Operation("HEAD", withQuery(url, params), null, headers, accept, null, callback);
    }

    private static String withQuery(String url, KeyValuePair[] params) {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            throw new IllegalArgumentException("Bad URL: " + url);
        }
        HttpUrl.Builder builder = parsed.newBuilder();
        for (int i = 0; params != null && i < params.length; i++) {
            builder.addQueryParameter(params[i].getKey(), params[i].getValue());
        }
        return builder.build().toString();
    }

    private static RequestBody form(KeyValuePair[] params) {
        if (params == null || params.length == 0) {
            return RequestBody.create(null, new byte[0]);
        }
        FormEncodingBuilder form = new FormEncodingBuilder();
        for (int i = 0; i < params.length; i++) {
            form.add(params[i].getKey(), params[i].getValue() != null ? params[i].getValue() : "");
        }
        return form.build();
    }

    private static MediaType type(String contentType) {
        return contentType != null ? MediaType.parse(contentType) : null;
    }

    /** Sends exactly length bytes of in (all of it when length is negative). */
    private static RequestBody stream(final String contentType, final InputStream in, final long length) {
        return new RequestBody() {
            public MediaType contentType() {
                return type(contentType);
            }

            public long contentLength() {
                return length;
            }

            public void writeTo(BufferedSink sink) throws IOException {
                byte[] buffer = new byte[8192];
                long left = length < 0 ? Long.MAX_VALUE : length;
                while (left > 0) {
                    int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                    if (read < 0) {
                        break;
                    }
                    sink.write(buffer, 0, read);
                    left -= read;
                }
            }
        };
    }

    private class Operation implements HttpOperation {
        private final Request request;
        private final HttpCallback callback;
        private volatile Call call;

        Operation(String method, String url, KeyValuePair[] formParams, KeyValuePair[] headers, String accept, RequestBody body,
                HttpCallback callback) {
            Request.Builder builder = new Request.Builder().url(withQuery(url, null)).method(method, body);
            if (accept != null) {
                builder.header("Accept", accept);
            }
            for (int i = 0; headers != null && i < headers.length; i++) {
                builder.addHeader(headers[i].getKey(), headers[i].getValue());
            }
            this.request = builder.build();
            this.callback = callback;
        }

        public void run() {
            final Response response;
            try {
                call = client.newCall(request);
                response = call.execute();
            } catch (Throwable t) {
                callback.onError(t);
                return;
            }
            try {
                final InputStream body = response.body().byteStream();
                final KeyValuePair[] headers = new KeyValuePair[response.headers().size()];
                for (int i = 0; i < headers.length; i++) {
                    headers[i] = new KeyValuePair(response.headers().name(i), response.headers().value(i));
                }
                callback.onResponse(new HttpResponse() {
                    public int getStatusCode() {
                        return response.code();
                    }

                    public KeyValuePair[] getHeaders() {
                        return headers;
                    }

                    public InputStream getBody() {
                        return body;
                    }
                });
            } catch (IOException e) {
                callback.onError(e);
            } finally {
                try {
                    response.body().close();
                } catch (IOException e) {
                    // already delivered
                }
            }
        }

        public void cancel() {
            Call current = call;
            if (current != null) {
                current.cancel();
            }
        }
    }
}
