/*
 * Wraps one opened HttpURLConnection as a response. Status, body, headers and close all act on
 * that same connection, so close() belongs after the body and headers have been read, because
 * disconnect releases the connection.
 */
package com.vallevel.httpclient.impl;

import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.httpclient.IHttpResponse;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UrlConnectionImpl$HttpResponseImpl implements IHttpResponse{
	
	final UrlConnectionImpl impl;
	private HttpURLConnection connection;
	
	UrlConnectionImpl$HttpResponseImpl(UrlConnectionImpl impl, HttpURLConnection connection){
		this.impl = impl;
		this.connection = connection;
	}
	
	@Override
	public final int getStatusCode() {
		try {
			// getResponseCode gives -1 when the reply is not valid HTTP; that value is logged and
			// still returned, while an IOException makes the method return 0.
			int code = connection.getResponseCode();
			if (code ==-1)
				Log.e(CoreConfig.serviceName, "UrlConnectionImpl - HttpResponseImpl - getStatusCode - getResponseCode returns -1");

			if (UrlConnectionImpl.debug) {
				if (code>=200 && code<400)
					if (code>=300){
						Log.w(CoreConfig.serviceName,"UrlConnectionImpl - getStatusCode: "+code);
					}
					else{
						Log.i(CoreConfig.serviceName,"UrlConnectionImpl - getStatusCode: "+code);
					}
				else
					Log.i(CoreConfig.serviceName,"UrlConnectionImpl - getStatusCode: "+code);
			}			
			
			return code;
		} catch (IOException e) {
			Log.e(CoreConfig.serviceName,"UrlConnectionImpl - getStatusCode", e);
			return 0;
		}
	}

	@Override
	public final InputStream getBody() {
		if (UrlConnectionImpl.debug) Log.d(CoreConfig.serviceName, "UrlConnectionImpl - getBody");
		
		try {
			// For error statuses (400 and up) getInputStream throws, so the error stream is
			// returned instead and the caller can still read the server's error body.
			return new BufferedInputStream(connection.getInputStream());
		} catch (IOException e) {
			return new BufferedInputStream(connection.getErrorStream());
		}
	}

	@Override
	public final void close() {
		if (UrlConnectionImpl.debug) Log.d(CoreConfig.serviceName, "UrlConnectionImpl - close");
		
		try {
			connection.disconnect();
		} catch (Exception e) {
			Log.e(CoreConfig.serviceName, "UrlConnectionImpl - close", e);
		}
	}

	@Override
	public final Map<String, String> getResponseHeaders() {		
		Map<String,String> headers = new HashMap<String,String>();
		try {
			Map<String, List<String>> hdr = connection.getHeaderFields();
			if (hdr!=null)
				for (int i = 0; connection.getHeaderField(i) != null; i++) {
					String headerKey = connection.getHeaderFieldKey(i);
					String headerValue = connection.getHeaderField(i);
					headers.put(headerKey, headerValue);
				}
			return headers;
		} catch (Exception e) {
			Log.e(CoreConfig.serviceName, "UrlConnectionImpl - getResponseHeaders", e);
		}
		// Reached only after an exception. An empty map means there were no headers, while null
		// means reading them failed.
		return null;
	}

}
