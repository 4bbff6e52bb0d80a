/*
 * Picks the HTTP client by platform level: UrlConnectionImpl on SDK 19 or newer and HttpClientImpl
 * below that, both built with the same connection limit and timeout.
 */
package com.vallevel.httpclient;

import com.vallevel.httpclient.impl.HttpClientImpl;
import com.vallevel.httpclient.impl.UrlConnectionImpl;
import com.vallevel.tools.VersionTools;

public class BHttpClientFactory {
	
	static public IHttpClient create(int maxNumberOfConnection, int timeoutMs){
		if (VersionTools.getSdkVersion()>=19)	
			return new UrlConnectionImpl(maxNumberOfConnection, timeoutMs);
		else
			return new HttpClientImpl(maxNumberOfConnection, timeoutMs);
	}

}
