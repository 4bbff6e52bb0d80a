package com.bridato.lcc.platform;

import java.io.InputStream;

/**
 * Builds HTTP operations. params are sent as the query (GET, DELETE, HEAD, and POST/PUT with a body)
 * or as a form body (POST/PUT without a body); headers are sent as given; accept is the Accept
 * header; bodyContentType is the type of a body. contentType and additionalHttpParams are the
 * caller's extra values, which an implementation may use (AtpHttpManager reads the latter).
 */
public interface HttpManager {
    HttpOperation post(boolean allowCaching, KeyValuePair[] params, String url, KeyValuePair[] headers, String accept,
            String contentType, Object additionalHttpParams, HttpCallback callback);

    HttpOperation postStream(boolean allowCaching, InputStream in, long length, String bodyContentType, KeyValuePair[] params,
            String url, KeyValuePair[] headers, String accept, String contentType, Object additionalHttpParams, HttpCallback callback);

    HttpOperation postBytes(boolean allowCaching, byte[] content, String bodyContentType, KeyValuePair[] params, String url,
            KeyValuePair[] headers, String accept, String contentType, Object additionalHttpParams, HttpCallback callback);

    HttpOperation put(boolean allowCaching, KeyValuePair[] params, String url, KeyValuePair[] headers, String accept,
            String contentType, Object additionalHttpParams, HttpCallback callback);

    HttpOperation putStream(boolean allowCaching, InputStream in, long length, String bodyContentType, KeyValuePair[] params,
            String url, KeyValuePair[] headers, String accept, String contentType, Object additionalHttpParams, HttpCallback callback);

    HttpOperation putBytes(boolean allowCaching, byte[] content, String bodyContentType, KeyValuePair[] params, String url,
            KeyValuePair[] headers, String accept, String contentType, Object additionalHttpParams, HttpCallback callback);

    HttpOperation get(boolean allowCaching, KeyValuePair[] params, String url, KeyValuePair[] headers, String accept,
            String contentType, Object additionalHttpParams, HttpCallback callback);

    HttpOperation delete(boolean allowCaching, KeyValuePair[] params, String url, KeyValuePair[] headers, String accept,
            String contentType, Object additionalHttpParams, HttpCallback callback);

    HttpOperation head(boolean allowCaching, KeyValuePair[] params, String url, KeyValuePair[] headers, String accept,
            String contentType, Object additionalHttpParams, HttpCallback callback);
}
