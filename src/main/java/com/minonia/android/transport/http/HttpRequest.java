/*
 * Performs authenticated HTTP GET requests. get builds the URL from the request data, encodes
 * spaces, and handles port 443 markers. It then splits the URL into a host for HttpHost and a path
 * with query for HttpGet, adds authorization, configuration, gzip and per-request headers, and
 * runs the request through executeWithRetries. That method lists the request in a synchronized
 * list while it runs, retries IOExceptions with doubling delays, and at the end throws or gives up
 * depending on network availability. Status, headers and the body stream, unzipped when
 * gzip-encoded, are copied into an HttpResponseData whose stream the caller closes with
 * closeInputStream.
 */
package com.minonia.android.transport.http;

import android.text.TextUtils;

import com.minonia.android.auth.AuthenticationHelper;
import com.minonia.android.transport.NetworkStatusProvider;
import com.minonia.android.transport.TransportException;
import com.minonia.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.params.HttpParams;

public class HttpRequest
{
    private final AuthenticationHelper authenticationHelper;
    /**
     * get clears this flag once it has set the headers of its next request.
     */
    private boolean authRefreshPending;
    /**
     * Holds the requests currently executing, guarded by synchronizing on the list itself.
     * executeWithRetries adds each request before its first attempt and removes it in its finally
     * block.
     */
    private final ArrayList<HttpRequestBase> activeRequests;
    private final NetworkStatusProvider networkStatusProvider;
    private final Log log;
    private final ConnectionClient connectionClient;
    private final ClientConfiguration clientConfiguration;
    private final boolean gzipDisabled;
    /**
     * Port used for https URLs that name no port.
     */
    private final int defaultPort;
    /**
     * Read timeout in milliseconds, set as http.socket.timeout on each GET.
     */
    private final int socketTimeout;
    /**
     * The first wait in milliseconds between failed attempts, which doubles after each wait.
     */
    private final int retryDelay;
    /**
     * Total number of execute attempts, not extra ones; zero or less means no attempt, so get
     * throws err_conn.
     */
    private final int maxRetries;
    private final String userAgent;
    private final boolean trackRequests;
    // Caches the authorization header value for the token it was built from
    private final KeyValuePair authHeader;

    public HttpRequest(Log log, ConnectionClient connectionClient, NetworkStatusProvider networkStatusProvider, ClientConfiguration clientConfiguration, AuthenticationHelper authenticationHelper, boolean flag, boolean disableGzip, int port, int timeout, int delay, int retries, String userAgent)
    {
        authRefreshPending = false;
        activeRequests = new ArrayList<>();
        this.log = log;
        this.connectionClient = connectionClient;
        this.networkStatusProvider = networkStatusProvider;
        this.clientConfiguration = clientConfiguration;
        this.authenticationHelper = authenticationHelper;
        gzipDisabled = disableGzip;
        trackRequests = true;
        authHeader = new KeyValuePair();
        defaultPort = port;
        socketTimeout = timeout;
        retryDelay = delay;
        maxRetries = retries;
        this.userAgent = userAgent;
    }

    public final void setAuthRefreshPending(boolean pending)
    {
        authRefreshPending = true;
    }

    /**
     * Throws TransportException with err_filenotfound for a null or empty URL, with err_url when
     * URI parsing fails, and with err_conn when no host could be built or no response came back.
     */
    public final HttpResponseData get(HttpRequestData request) throws IOException, TransportException {
        if ((request.getUrl() == null) || (request.getUrl().length() == 0)) {
            throw new TransportException("err_filenotfound");
        }
        log.debug("HttpRequest", "> get()");
        String url = request.getUrl();
        if ((request.getQueryString() != null) && (request.getQueryString().length() > 0)) {
            url = url + "?" + request.getQueryString();
        }
        HttpResponse response = null;
        String encodedUrl = null;
        if (url != null) {
            encodedUrl = url.replace(" ", "%20");
        }
        // An encoded colon before 443 is turned back into a real one, so the port removal below
        // can find it.
        if (encodedUrl.indexOf("%3A443") != -1) {
            encodedUrl = encodedUrl.replaceFirst("%3A443", ":443");
        }
        String strippedUrl = encodedUrl;
        if (encodedUrl.indexOf(":443") != -1) {
            strippedUrl = encodedUrl.replaceFirst(":443", "");
        }
        if ((strippedUrl != encodedUrl) && (strippedUrl.indexOf(":") != -1)) {
            encodedUrl = strippedUrl;
        }
        log.debug("HttpRequest", "[get] %s", encodedUrl);
        HttpResponseData responseData;
        try
        {
            URI uri = new URI(encodedUrl);
            log.verbose("HttpRequest", "uri.getPath() = %s", uri.getPath());
            log.verbose("HttpRequest", "uri.getQuery() = %s", uri.getQuery());
            // The request line carries only the path and the raw query, since host and scheme go
            // to HttpHost. getPath is decoded, so /my%20file comes back as "/my file" and is
            // re-encoded below.
            StringBuilder pathBuilder = new StringBuilder().append(uri.getPath());
            String query;
            if (uri.getRawQuery() != null)
                query = "?" + uri.getRawQuery();
            else
                query = "";
            String pathAndQuery = pathBuilder.append(query).toString();
            String requestPath = pathAndQuery;
            if (pathAndQuery.indexOf(" ") != -1) {
                requestPath = pathAndQuery.replaceAll(" ", "%20");
            }
            HttpGet httpGet = new HttpGet(requestPath);
            setRequestHeaders(httpGet, request);
            if (authRefreshPending) {
                authRefreshPending = false;
            }
            int port = uri.getPort();
            HttpHost httpHost = null;
            // An explicit port is used with any scheme. Without one, http keeps HttpHost's default
            // and https gets the default port. Any other scheme, or no host, leaves httpHost null and
            // ends in err_conn.
            if (!TextUtils.isEmpty(uri.getHost())) {
                if (-1 != port)
                    httpHost = new HttpHost(uri.getHost(), port, uri.getScheme());
                else if (uri.getScheme().equalsIgnoreCase("http"))
                    httpHost = new HttpHost(uri.getHost());
                else if (uri.getScheme().equalsIgnoreCase("https"))
                    httpHost = new HttpHost(uri.getHost(), defaultPort, "https");
            }
            if (httpHost != null) {
                log.debug("HttpRequest", "server: %s\nquery: %s", new Object[] { httpHost.toURI(), httpGet.getURI() });
                HttpParams httpParams = httpGet.getParams();
                // Socket read timeout for this request only, in ms.
                httpParams.setParameter("http.socket.timeout", Integer.valueOf(socketTimeout));
                response = executeWithRetries(connectionClient, httpHost, httpGet, request.isShareRequest());
            }
            if (response == null) {
                throw new TransportException("err_conn");
            }

            responseData = new HttpResponseData();
            responseData.setRequest(httpGet);
            responseData.setResponseCode(response.getStatusLine().getStatusCode());
            responseData.setResponseMessage(response.getStatusLine().getReasonPhrase());
            // Headers are copied before the body stream is attached.
            readResponseHeaders(response, responseData);
            try
            {
                // Only gzip is unwrapped. The GZIPInputStream constructor reads the gzip header at
                // once, so a bad header ends in the catch below with no stream set.
                if (isGzipEncoded(response))
                    responseData.setInputStream(new GZIPInputStream(response.getEntity().getContent()));
                else
                    responseData.setInputStream(response.getEntity().getContent());
            }
            catch (IOException e)
            {
                // the response is returned without a body stream
            }
        }
        catch (URISyntaxException e)
        {
            throw new TransportException("err_url", e.getMessage(), e);
        }
        log.debug("HttpRequest", "< get(): reponseCode= %d", Integer.valueOf(responseData.getResponseCode()));
        return responseData;
    }

    /**
     * Headers are added in this order: authorization, configuration headers, Accept-encoding, then
     * the request's own headers, with removals last. Because removals run last, getHeadersToRemove
     * can strip any header added earlier, including authorization.
     */
    private void setRequestHeaders(HttpGet httpGet, HttpRequestData request)
    {
        log.debug("HttpRequest", "setRequestHeaders(HttpGet)");
        log.debug("HttpRequest", "addDefaultRequestHeaders(httpRequest)");
        if (request.isShareRequest())
        {
            // Share requests build the value from the share id each time and leave the cached
            // authHeader untouched.
            String headerName = authenticationHelper.getAuthorizationHeaderName();
            String headerValue = authenticationHelper.getAuthorizationHeaderValue(request.getShareId());
            log.debug("HttpRequest", "getShareAuthorizationHeaderValue: %s", headerValue != null ? "<hidden>" : null);
            httpGet.addHeader(headerName, headerValue);
        }
        else
        {
            String headerName = authenticationHelper.getAuthorizationHeaderName();
            // The value is rebuilt only when the token differs from the one it was built from,
            // with TextUtils.equals treating two nulls as equal. After a token change the first
            // request rebuilds the value and later requests reuse it.
            if (!TextUtils.equals(authHeader.getKey(), authenticationHelper.getToken())) {
                log.debug("HttpRequest", "not equal, generate new!");
                authHeader.setKey(authenticationHelper.getToken());

                String headerValue = authenticationHelper.getAuthorizationHeaderValue(authenticationHelper.getToken());
                authHeader.setValue(headerValue);
            }
            httpGet.addHeader(headerName, authHeader.getValue());
        }

        clientConfiguration.addRequestHeaders(httpGet);
        if ((gzipDisabled) || (request.getDisableGzip())) {
            log.verbose("HttpRequest", "Using DISABLE_GZIP or request.getDisableGzip(): no gzip header added");
        } else {
            log.verbose("HttpRequest", "adding GZIP");
            httpGet.addHeader("Accept-encoding", "gzip, deflate");
        }
        // Entries with a null value are skipped. addHeader appends, so a name already set above is
        // sent twice.
        for (HttpElement element : request.getHeaders()) {
            String name = element.getName();
            Object value = element.getValue();
            if (value != null) {
                httpGet.addHeader(name, value.toString());
            }
        }
        for (String headerToRemove : request.getHeadersToRemove()) {
            httpGet.removeHeaders(headerToRemove);
        }
    }

    /**
     * Copies every header in response order, duplicates included, and returns the same object it
     * filled.
     */
    private HttpResponseData readResponseHeaders(HttpResponse response, HttpResponseData result)
    {
        log.debug("HttpRequest", "getResponseHeaders(HttpResponse)");
        Header[] headers = response.getAllHeaders();
        Header header;
        for (int i = 0; i < headers.length; i++) {
            header = headers[i];
            result.addHeader(header.getName(), header.getValue());
        }
        return result;
    }

    /**
     * A null result or a missing stream does nothing, and an IOException on close is swallowed.
     */
    public final void closeInputStream(HttpResponseData result)
    {
        log.debug("HttpRequest", "closeInputStream(HttpResponseData)");
        if (result != null) {
            InputStream inputStream = result.getInputStream();
            if (inputStream != null)
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                }
        }
    }

    /**
     * Needs a case-insensitive exact match in some Content-Encoding header, so a combined value
     * such as "gzip, identity" does not count.
     */
    private static boolean isGzipEncoded(HttpResponse httpResponse) {
        Header[] headers = httpResponse.getHeaders("Content-Encoding");
        boolean gzip = false;
        int i = 0;
        while (i < headers.length) {
            Header header = headers[i];
            if ((header != null) && (header.getValue() != null) && (header.getValue().equalsIgnoreCase("gzip"))) {
                gzip = true;
                break;
            }
            i++;
        }
        return gzip;
    }

    /**
     * Returns null when the request is aborted, when attempts run out without network, or when a
     * wait is interrupted. It throws TransportException when the last attempt fails while the
     * network is available. The abort flag is checked before each attempt and after each failure.
     */
    private HttpResponse executeWithRetries(ConnectionClient connectionClient, HttpHost httpHost, HttpRequestBase httpRequest, boolean shareRequest)
            throws TransportException {
        HttpResponse response = null;
        try {
            if (trackRequests) {
                synchronized (activeRequests) {
                    activeRequests.add(httpRequest);
                }
            }
            int delay = retryDelay;
            boolean firstFailure = true;
            int attempts = maxRetries;
            for (int attempt = 0; attempt < attempts; attempt++) {
                try {
                    if (httpRequest.isAborted()) {
                        log.debug("HttpRequest", "Request is already aborted. Will not attempt to execute.");
                        break;
                    }
                    log.verbose("HttpRequest", "Attempt #%d...", Integer.valueOf(attempt + 1));
                    // A null from executeWrapper also ends the loop and is returned as it is.
                    response = connectionClient.executeWrapper(httpHost, httpRequest, !shareRequest);
                    break;
                } catch (IOException e) {
                    if (httpRequest.isAborted())
                    {
                        log.debug("HttpRequest", "Request is already aborted. Will not retry.");
                        break;
                    }
                    log.warn("HttpRequest", "%s caught: %s", new Object[] { e.getClass().getSimpleName(), e.getMessage() });
                    // On the last attempt, a failure with the network up becomes a
                    // TransportException carrying the exception text. Without network the method
                    // returns null, and get reports err_conn.
                    if (attempt >= attempts - 1) {
                        if (networkStatusProvider.isNetworkAvailable()) {
                            log.error("HttpRequest", "no more retries, and has network, throw exception");
                            throw new TransportException(e.toString(), e.getMessage());
                        }
                        log.debug("HttpRequest", "no network, set app in offline mode!");
                        break;
                    }
                    // The first failure is retried at once, later ones after a doubling delay
                    if (firstFailure) {
                        firstFailure = false;
                    }
                    else {
                        try {
                            // Interrupted I/O, which includes socket timeouts, is retried without
                            // waiting, yet the delay still doubles.
                            if (!(e instanceof InterruptedIOException)) {
                                log.verbose("HttpRequest", "Waiting for %dms", Integer.valueOf(delay));
                                Thread.sleep(delay);
                            }
                            // Example with 7 attempts and a 1000 ms delay: waits are 0, 1000, 2000,
                            // 4000, 8000 and 16000 ms after failures one to six, about 31 s in total.
                            delay *= 2;
                        } catch (InterruptedException interruptedException) {
                            // Interruption ends the retries with response still null, so get
                            // reports err_conn.
                            interruptedException.printStackTrace();
                            log.warn("HttpRequest", "Thread.sleep(...) interrupted, abort");
                            break;
                        }
                    }
                }
            }
        }
        finally
        {
            // Runs on every exit, including the TransportException above, so finished requests
            // never stay in the list.
            if (trackRequests) {
                removeActiveRequest(httpRequest);
            }
        }
        return response;
    }

    private void removeActiveRequest(HttpRequestBase httpRequest)
    {
        synchronized (activeRequests) {
            activeRequests.remove(httpRequest);
        }
    }
}
