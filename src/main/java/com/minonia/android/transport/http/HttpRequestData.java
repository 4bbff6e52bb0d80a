package com.minonia.android.transport.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * What to request: the URL, its query parameters, extra headers and headers to leave out. A share
 * request is authorised with the share's id instead of the user's token.
 */
public class HttpRequestData {

    private final String url;
    private final List<HttpElement> parameters = new ArrayList<HttpElement>();
    private final List<HttpElement> headers = new ArrayList<HttpElement>();
    private final List<String> headersToRemove = new ArrayList<String>();
    private String shareId;
    private boolean disableGzip;

    public HttpRequestData(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void addParameter(String name, Object value) {
        parameters.add(new HttpElement(name, value));
    }

    /**
     * @return the parameters URL-encoded as name=value pairs joined by '&', or "" when none
     */
    public String getQueryString() {
        StringBuilder query = new StringBuilder();
        for (HttpElement parameter : parameters) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(encode(parameter.getName())).append('=');
            if (parameter.getValue() != null) {
                query.append(encode(parameter.getValue().toString()));
            }
        }
        return query.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    public void addHeader(String name, Object value) {
        headers.add(new HttpElement(name, value));
    }

    public List<HttpElement> getHeaders() {
        return headers;
    }

    public void removeHeader(String name) {
        headersToRemove.add(name);
    }

    public List<String> getHeadersToRemove() {
        return headersToRemove;
    }

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public boolean isShareRequest() {
        return shareId != null;
    }

    public boolean getDisableGzip() {
        return disableGzip;
    }

    public void setDisableGzip(boolean disableGzip) {
        this.disableGzip = disableGzip;
    }
}
