package com.bridato.http;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Joins a base URL and path templates with '/', filling each {name} from the path parameters
 * (URL-encoded), and appends an optional query.
 */
public class UriBuilder {
    private HttpUtils httpUtils;
    private Vector segments = new Vector();

    public UriBuilder(HttpUtils httpUtils) {
        this.httpUtils = httpUtils;
    }

    public void addPathSegment(String segment) {
        if (segment != null) {
            segments.addElement(segment);
        }
    }

    /** query: name to value, or null. A placeholder with no value is an error. */
    public String buildUri(Hashtable pathParams, Hashtable query) {
        StringBuilder uri = new StringBuilder();
        for (int i = 0; i < segments.size(); i++) {
            String segment = (String) segments.elementAt(i);
            if (uri.length() > 0 && uri.charAt(uri.length() - 1) != '/' && !segment.startsWith("/")) {
                uri.append('/');
            } else if (uri.length() > 0 && uri.charAt(uri.length() - 1) == '/' && segment.startsWith("/")) {
                segment = segment.substring(1);
            }
            uri.append(segment);
        }
        int open;
        while ((open = uri.indexOf("{")) >= 0) {
            int close = uri.indexOf("}", open);
            String name = uri.substring(open + 1, close);
            Object value = pathParams != null ? pathParams.get(name) : null;
            if (value == null) {
                throw new IllegalArgumentException("No value for path parameter " + name);
            }
            uri.replace(open, close + 1, httpUtils.urlEncode(value.toString()));
        }
        if (query != null && !query.isEmpty()) {
            char sep = uri.indexOf("?") >= 0 ? '&' : '?';
            for (Enumeration e = query.keys(); e.hasMoreElements();) {
                Object name = e.nextElement();
                uri.append(sep).append(httpUtils.urlEncode(name.toString())).append('=')
                        .append(httpUtils.urlEncode(query.get(name).toString()));
                sep = '&';
            }
        }
        return uri.toString();
    }
}
