package com.minonia.android.transport.http;

import org.apache.http.client.methods.HttpRequestBase;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A response: status, headers and the body stream, with the request that produced it.
 */
public class HttpResponseData {

    private HttpRequestBase request;
    private int responseCode;
    private String responseMessage;
    private final List<KeyValuePair> headers = new ArrayList<KeyValuePair>();
    private InputStream inputStream;

    public HttpRequestBase getRequest() {
        return request;
    }

    public void setRequest(HttpRequestBase request) {
        this.request = request;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getStatusCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public String getStatusMessage() {
        return responseMessage;
    }

    public void addHeader(String name, String value) {
        headers.add(new KeyValuePair(name, value));
    }

    /**
     * @return the first value of the header, compared without case, or null
     */
    public String getHeader(String name) {
        for (KeyValuePair header : headers) {
            if (header.getKey().equalsIgnoreCase(name)) {
                return header.getValue();
            }
        }
        return null;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }
}
