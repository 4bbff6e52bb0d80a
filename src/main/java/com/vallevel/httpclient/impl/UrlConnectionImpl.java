/*
 * Sends GET, POST, PUT and DELETE requests through HttpURLConnection and returns each reply
 * wrapped in UrlConnectionImpl$HttpResponseImpl. All four verbs go through doSendData with a
 * numeric method code (1 GET, 2 POST, 3 PUT, 4 DELETE), and POST and PUT also stream a body. The
 * instance keeps the latest connection, the credentials and the cancelled flag as shared state, so
 * cancel() acts on whichever connection was opened last. Failures are logged and reported as a
 * null response.
 */
package com.vallevel.httpclient.impl;

import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.httpclient.IHttpClient;
import com.vallevel.httpclient.IHttpResponse;
import com.vallevel.tools.Base64;
import com.vallevel.tools.IoUtils;
import com.vallevel.tools.IoUtils.IStreamCopyListener;
import com.vallevel.tools.VersionTools;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.util.Map;

public class UrlConnectionImpl implements IHttpClient{
	/**
	 * ANDing with false keeps this false whatever CoreConfig.DEBUG holds, so every debug-guarded
	 * log line here and in the response class stays off.
	 */
	static final boolean debug = CoreConfig.DEBUG & false;
	protected IoUtils.IStreamCopyListener streamCopyListener;
	
	/**
	 * User name for Basic Authentication.
	 */
	private String user;

	/**
	 * Password for Basic Authentication.
	 */
	private String password;
	/**
	 * When set, an Authorization Basic header is built from user and password on each request
	 * whose header map has no Authorization key.
	 */
	private boolean basicAuthFirst;
	private HttpURLConnection connection;
	
	private int timeout = 60000;
	/**
	 * Set by cancel() after it disconnects the latest connection, so the SocketException this
	 * raises inside doSendData is logged as a cancellation rather than an error.
	 */
	private boolean cancelled = false;
	
	/**
	 * Default constructor.
	 * 
	 * @param maxConnection The maximum number of connections allowed
	 * @param timeout Timeout, in milliseconds, used when establishing connection and read
	 */
	public UrlConnectionImpl(final int maxConnection, final int timeout) {
		if (debug) Log.d(CoreConfig.serviceName, "UrlConnectionImpl - constructor");

		// Disable keep-alive on API < 8
		if (VersionTools.getSdkVersion()<8)
			System.setProperty("http.keepAlive", "false");
		
		// These are JVM-wide system properties, so they affect every HttpURLConnection in the
		// process, not only this client.
		System.setProperty("http.maxConnections", Integer.toString(maxConnection));

		// Installs a new process-wide CookieManager on every construction, replacing any earlier
		// default handler and the cookies it held.
		CookieHandler.setDefault(new CookieManager());
		
		// A zero or negative timeout falls back to 60000 ms; for example, 0 becomes 60000, while
		// 15000 is kept.
		this.timeout =  timeout<=0?60000:timeout;
	}

	
	private void setRequestHeaders(HttpURLConnection httpUrlConn, Map<String, String> requestHeaders) {
		// Disable Http Cache
		httpUrlConn.addRequestProperty("Cache-Control", "no-cache");

		if (requestHeaders != null && requestHeaders.size() > 0) {
		  for (Map.Entry<String, String> h : requestHeaders.entrySet()) {
		    // Do not send null headers, just cancel them
		    String key = h.getKey();
		    String value = h.getValue();
		    
		    // A null value drops the header instead of sending it; for example, {Accept=null} adds
		    // nothing.
		    if (value != null) {
		      if (debug) Log.d(CoreConfig.serviceName, "UrlConnectionImpl - setRequestHeaders - Field: " + key
							+ "=" + value);
			  httpUrlConn.addRequestProperty(key, value);
		    } else {
		      if (debug) Log.d(CoreConfig.serviceName, "UrlConnectionImpl - setRequestHeaders - Field cancelled as key " + key
							+ " is set to null");
		    }
		  }
	    }
		
		if (basicAuthFirst) {
			// No authentication header provided. Add default header BASIC
			if ((requestHeaders == null || !requestHeaders.containsKey("Authorization")) && !TextUtils.isEmpty(user) && !TextUtils.isEmpty(password)) {
				if (debug) Log.d(CoreConfig.serviceName, "UrlConnectionImpl - setRequestHeaders: send Basic authentication for user " + user);
				Object sUserPw = user + ":" + password;
				// Joins user and password with a colon and Base64-encodes the bytes in the
				// platform default charset.
				httpUrlConn.addRequestProperty("Authorization", "Basic " + new String(Base64.encode(sUserPw.toString().getBytes())));
			}
		}
	}

	@Override
	public final IHttpResponse doGet(String url, Map<String, String> requestHeaders) {
		if (debug) Log.d(CoreConfig.serviceName, "UrlConnectionImpl - doGet - a_Url = " + url);
		return sendRequest(url, 1, requestHeaders, null);
	}
	@Override
	public final IHttpResponse doDelete(final String strUrl, final Map<String, String> requestHeaders) {
		if (debug) Log.d(CoreConfig.serviceName, "UrlConnectionImpl - doDelete - a_Url = " + strUrl);
		return sendRequest(strUrl, 4, requestHeaders, null);
	}
	
	@Override
	public final IHttpResponse doPost(final String strUrl, final Map<String, String> requestHeaders, final InputStream inputStream, final long length, final IoUtils.IStreamCopyListener a_Listener) {
		if (debug) Log.d(CoreConfig.serviceName, "UrlConnectionImpl - doPost - a_Url = " + strUrl);
		return doSendData(strUrl, 2, requestHeaders, inputStream, length, a_Listener);
	}

	@Override
	public final IHttpResponse doPut(final String strUrl, final Map<String, String> requestHeaders, final InputStream inputStream, final long length, final IoUtils.IStreamCopyListener a_Listener) {
		if (debug) Log.d(CoreConfig.serviceName, "UrlConnectionImpl - doPut - a_Url = " + strUrl);
		return doSendData(strUrl, 3, requestHeaders, inputStream, length, a_Listener);
	}
	
	private IHttpResponse sendRequest(final String strUrl, final int httpMethod, final Map<String, String> requestHeaders, final InputStream inputStream) {
		// GET and DELETE carry no body: a null stream and a length of -1 make doSendData skip the
		// output step.
		return doSendData(strUrl, httpMethod, requestHeaders, null, -1, null);
	}

	private IHttpResponse doSendData(final String strUrl, final int httpMethod, final Map<String, String> requestHeaders, final InputStream inputStream, final long length, final IoUtils.IStreamCopyListener a_Listener) {

		// The listener is kept on the instance so the copy below can report through it. cancelled
		// is reset so that an earlier cancel() does not mark this request.
		this.streamCopyListener = a_Listener;
		cancelled = false;
		
		if (debug) Log.d(CoreConfig.serviceName, "UrlConnectionImpl - doSendData - a_Url = " + strUrl);
       
		// Convert string to URL
		URL url;
		try {
			url = new URL(strUrl);
		} catch (MalformedURLException e) {
			Log.e(CoreConfig.serviceName,"UrlConnectionImpl - doSendData", e);
			// A malformed URL yields null before any connection is opened.
			return null;
		}
       
		// Open connection
		try {
			connection = (HttpURLConnection) url.openConnection();
			
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			
			// Set headers
			setRequestHeaders(connection, requestHeaders);
       
			// Set the request method: 1 GET, 2 POST, 3 PUT, 4 DELETE
			switch (httpMethod) {
			case 2:
				connection.setRequestMethod("POST");
				break;
			case 3:
				connection.setRequestMethod("PUT");
				break;
			case 1:
				connection.setRequestMethod("GET");
				break;
			case 4:
				connection.setRequestMethod("DELETE");
				break;
			}
			
			connection.setDoInput(true);
			connection.setUseCaches(false);

			// Send inputStream (POST or PUT commands)
			if (inputStream != null) {
				connection.setDoOutput(true);
				// With a known length, the body is streamed in fixed-length mode; a length of -1
				// leaves HttpURLConnection's default handling.
				if (length != -1) {
					connection.setFixedLengthStreamingMode((int)length);
				}
				OutputStream os = connection.getOutputStream();
				// Copies the whole body and reports progress to the listener. Only the output side
				// is closed here; the reply is read later through the returned wrapper.
				IoUtils.copyStream(inputStream, os, streamCopyListener, 30000);
				os.flush();
				os.close();
			}
			
			return new UrlConnectionImpl$HttpResponseImpl(this, connection);
		} catch (SocketException e) {
			if (cancelled) {
				if (debug) Log.d(CoreConfig.serviceName, "UrlConnectionImpl - doSendData: HttpUrlConnection cancelled");
			} else
				Log.e(CoreConfig.serviceName, "UrlConnectionImpl - doSendData: SocketException", e);
			
			// Cleared so that the next failure on this instance is not taken for a cancellation.
			cancelled = false;
		} catch (Exception e) {
			Log.e(CoreConfig.serviceName, "UrlConnectionImpl - doSendData: Exception", e);
		}
       
		return null;
	}
	
	@Override
	public final void setCredentials(final String user, final String password) {
		if (debug) Log.d(CoreConfig.serviceName, "UrlConnectionImpl - setCredentials");

		this.user = user;
		this.password = password;		
	}

	@Override
	public final void setSendFirstBasicAuthentication(boolean a_sendFirst) {
		if (debug) Log.d(CoreConfig.serviceName, "UrlConnectionImpl - sendFirstBasicAuthentication: " + a_sendFirst);
		
		this.basicAuthFirst = a_sendFirst;
	}
	
	@Override
	public final void cancel() {
		if (debug) Log.d(CoreConfig.serviceName, "UrlConnectionImpl - cancel");
		
		if (connection != null) {
			try {
				connection.disconnect();
			} catch (Exception e) {
				Log.e(CoreConfig.serviceName, "UrlConnectionImpl - cancel: "+e.getMessage(), e);
			}
			cancelled = true;
		}		
	}
}
