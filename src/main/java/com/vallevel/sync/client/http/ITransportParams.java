package com.vallevel.sync.client.http;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;

import java.util.Map;

/** HTTP settings of the sync connection. */
public interface ITransportParams
{
	String getContentType();

	String getUserAgent();

	Map<String, String> getHeaders();

	int getReadTimeout();

	int getSocketTimeout();

	int getRetryCount();

	int getRetryDelay();

	int getConnectionRetriesNumber();

	int getConnectionTimeout3G();

	int getConnectionTimeoutWifi();

	int getMaxMsgSize3G();

	int getMaxMsgSizeWifi();

	int getMaxMsgSizeDefault();

	boolean isAcceptGzip();

	boolean isCompressionEnabled();

	boolean isGzipRequestEnabled();

	boolean isEmptyResponseAllowed();

	boolean isRetryOnError();

	boolean isKeepCookies();

	boolean isCookieSessionEnabled();

	boolean isCookieStoreEnabled();

	void setCookieOverrides(Map<String, String> cookieOverrides);

	void applyCredentials(DefaultHttpClient httpClient);

	void loadCookies(Context context, DefaultHttpClient httpClient, int sessionId) throws BHttpException;

	void storeCookies(Context context, DefaultHttpClient httpClient);

	void releaseCookies(Context context);

	int getConnectTimeout();

	int getRetryLimit();

	int getMaxAge();

	int getFlags();

	String dumpCookies();
}
