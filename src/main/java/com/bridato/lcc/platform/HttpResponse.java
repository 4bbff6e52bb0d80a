package com.bridato.lcc.platform;

import java.io.InputStream;

/**
 * An HTTP response: status, headers and the unread body.
 */
public interface HttpResponse {
    int getStatusCode();

    KeyValuePair[] getHeaders();

    InputStream getBody();
}
