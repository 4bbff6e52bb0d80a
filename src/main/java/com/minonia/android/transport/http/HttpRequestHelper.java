/*
 * Checks a finished request and its response for authentication failures. On a 401 or 403 status
 * it reads the request's authorization header, extracts its NWB value through
 * AuthenticationHelper, and passes that value to handleAuthenticationError. A null response, a
 * missing status line, any other status, or an empty extracted value leads only to a debug log.
 */
package com.minonia.android.transport.http;

import android.text.TextUtils;

import com.minonia.android.auth.AuthenticationHelper;
import com.minonia.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

import javax.inject.Inject;

public class HttpRequestHelper
{
    private final Log log;
    private final AuthenticationHelper authenticationHelper;

    @Inject
    public HttpRequestHelper(Log log, AuthenticationHelper authenticationHelper)
    {
        this.log = log;
        this.authenticationHelper = authenticationHelper;
    }

    public final void checkForAuthenticationError(org.apache.http.HttpRequest httpRequest, HttpResponse httpResponse)
    {
        // The value is extracted before the status is known, so this work is done for successful
        // responses too.
        String nwbValue = authenticationHelper.getNwbValue(authenticationHelper.getAuthorizationHeader(httpRequest));
        StatusLine statusLine;
        // The value -1 stands for a null response or a missing status line.
        int statusCode = -1;
        if ((httpResponse != null) && ((statusLine = httpResponse.getStatusLine()) != null)) {
            statusCode = statusLine.getStatusCode();
        }
        if (statusCode != -1) {
            switch (statusCode) {
                case 401:
                case 403:
                    log.debug("HttpRequestHelper", "checkForAuthenticationError: Authentication error, statusCode:%d", statusCode);
                    // Without an NWB value there is nothing to hand over, so the error is only
                    // logged.
                    if (!TextUtils.isEmpty(nwbValue)) {
                        log.debug("HttpRequestHelper", "checkForAuthenticationError: Request NWB value:%s", "<hidden>");
                        authenticationHelper.handleAuthenticationError(nwbValue);
                    }
                    else {
                        log.debug("HttpRequestHelper", "checkForAuthenticationError: NWB Token not found");
                    }
                    break;
                default:
                    log.debug("HttpRequestHelper", "checkForAuthenticationError: No auth error detected, statusCode:%d, treat403AsAuthError=%b", statusCode, true);
                    break;
            }
        } else {
            log.debug("HttpRequestHelper", "checkForAuthenticationError: Invalid response");
        }
    }
}
