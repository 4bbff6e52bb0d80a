package com.bridato.lcc;

import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTResponse;

import java.io.InputStream;

/**
 * The result of an LCCOperation: status, headers, the decoded object and, for raw bodies, the stream.
 */
public class LCCResponse {
    private int statusCode;
    private KeyValuePair[] headers;
    private Object object;
    private InputStream inputStream;

    public LCCResponse(RESTResponse response) {
        this(response.getStatusCode(), response.getHeaders(), response.getObject(), response.getInputStream());
    }

    public LCCResponse(int statusCode, KeyValuePair[] headers, Object object, InputStream inputStream) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.object = object;
        this.inputStream = inputStream;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public KeyValuePair[] getHeaders() {
        return headers;
    }

    public Object getObject() {
        return object;
    }

    public InputStream getInputStream() {
        return inputStream;
    }
}
