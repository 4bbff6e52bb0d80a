package com.bridato.lcc.tv;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.platform.Configuration;
import com.bridato.rest.RESTDispatcher;

public class TVOperationFactory {
	/**
	 * The first entry is both the Accept type and the prefix matched against an error's
	 * Content-Type.
	 */
	static final String[] contentTypes = new String[] {"application/vnd.bridato.tv-1.0+json"};

	public final String getSessionId() {
		return sessionId;
	}

	static String getContentType() {
		return contentTypes[0];
	}

    private Configuration configuration;

    RESTDispatcher restDispatcher;
    HttpUtils httpUtils;

    private String sessionId;

    final String getDefaultServer() {
        return configuration.getString("defaultServer");
    }
}
