package com.bridato.http;

import com.bridato.lcc.platform.KeyValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Holds the caller's credentials and makes each request's Authorization header from them: the
 * access token as "Bearer", else a user name and password as "Basic". Also URL-encodes.
 */
public class HttpUtils {
    private String accessToken;
    private String username;
    private String password;

    public HttpUtils() {
    }

    public HttpUtils(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * The Authorization header for a request, or null when no credentials are held. A user and
     * password passed by the caller take the place of the held ones.
     */
    public String getAuthorizationHeader(String verb, String uri, KeyValuePair[] params, String user, String pass) {
        if (user == null && accessToken != null) {
            return "Bearer " + accessToken;
        }
        if (user == null) {
            user = username;
            pass = password;
        }
        if (user == null) {
            return null;
        }
        try {
            return "Basic " + java.util.Base64.getEncoder().encodeToString((user + ":" + (pass != null ? pass : "")).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Encodes a path segment or query value; a space becomes %20. */
    public String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
