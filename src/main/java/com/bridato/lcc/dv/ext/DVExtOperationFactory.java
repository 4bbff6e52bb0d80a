package com.bridato.lcc.dv.ext;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.platform.Configuration;
import com.bridato.rest.RESTDispatcher;

/**
 * Holds the dispatcher, configuration, HTTP helper and session details that every operation reads
 * when it is built.
 */
public class DVExtOperationFactory {
    RESTDispatcher dispatcher;
    Configuration configuration;
    HttpUtils httpUtils;

    private String sessionId;
    private String userUid;

    public final String getSessionId() {
        return sessionId;
    }

    public final String getUserUid() {
        return userUid;
    }

    /**
     * Every operation in this package sends this content type with its request.
     */
    static String getContentType() {
        return "application/vnd.bridato.dv-1.6+xml";
    }

}
