package com.minonia.android.auth;

import com.minonia.auth.AuthenticationStorage;

import org.apache.http.Header;
import org.apache.http.HttpRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds and reads the NWB authorization header (NWB token="...") from the stored token, and drops
 * a token that the server refused.
 */
public class AuthenticationHelper {

    private static final String HEADER_NAME = "Authorization";
    private static final Pattern NWB = Pattern.compile("NWB\\s+token=\"([^\"]*)\"");

    private final AuthenticationStorage authenticationStorage;

    public AuthenticationHelper(AuthenticationStorage authenticationStorage) {
        this.authenticationStorage = authenticationStorage;
    }

    public String getToken() {
        return authenticationStorage.getToken();
    }

    public String getAuthorizationHeaderName() {
        return HEADER_NAME;
    }

    public String getAuthorizationHeaderValue(String token) {
        return token == null ? null : "NWB token=\"" + token + "\"";
    }

    public String getAuthorizationHeader(HttpRequest request) {
        Header header = request.getFirstHeader(HEADER_NAME);
        return header == null ? null : header.getValue();
    }

    /**
     * @return the token inside an NWB header value, or null
     */
    public String getNwbValue(String headerValue) {
        if (headerValue == null) {
            return null;
        }
        Matcher matcher = NWB.matcher(headerValue);
        return matcher.find() ? matcher.group(1) : null;
    }

    public void handleAuthenticationError(String nwbValue) {
        if (nwbValue != null && nwbValue.equals(authenticationStorage.getToken())) {
            authenticationStorage.invalidateToken();
        }
    }
}
