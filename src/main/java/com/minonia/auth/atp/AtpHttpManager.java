package com.minonia.auth.atp;

import com.bridato.lcc.platform.HttpCallback;
import com.bridato.lcc.platform.HttpManager;
import com.bridato.lcc.platform.HttpOperation;
import com.bridato.lcc.platform.KeyValuePair;
import com.minonia.util.Log;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;

/**
 * HttpManager that rewrites the URL and headers, and for the post overloads the parameters, from
 * AtpAdditionalHttpParams. It then passes every call to delegate with the other arguments
 * unchanged.
 */
public class AtpHttpManager implements HttpManager
{
	public AtpHttpManager(Log log, AtpConfigurationProvider configurationProvider, HttpManager delegate)
	{
		this.log = log;
		this.configurationProvider = configurationProvider;
		this.delegate = delegate;
	}

	@Override
	public final HttpOperation post(boolean allowCaching, KeyValuePair[] paramPairs,
	        String operationUrl, KeyValuePair[] additionalHeaders, String acceptHeaderValue,
	        String contentTypeHeaderValue, Object additionalHttpParams,
	        HttpCallback callback)
	{
		// The post overloads also merge the extra parameters into paramPairs. The put, get, delete
		// and head overloads only rewrite the URL and headers.
		operationUrl = modifyUrl(additionalHttpParams, operationUrl);
		paramPairs = addAdditionalPairs(additionalHttpParams, paramPairs);
		additionalHeaders = modifyHeaders(additionalHttpParams, additionalHeaders);
		return delegate.post(allowCaching, paramPairs, operationUrl,
		        additionalHeaders, acceptHeaderValue, contentTypeHeaderValue,
		        additionalHttpParams, callback);
	}

	@Override
	public final HttpOperation postStream(boolean allowCaching, InputStream in,
	        long len, String contentType, KeyValuePair[] paramPairs,
	        String operationUrl, KeyValuePair[] additionalHeaders, String acceptHeaderValue,
	        String contentTypeHeaderValue, Object additionalHttpParams,
	        HttpCallback callback)
	{
		operationUrl = modifyUrl(additionalHttpParams, operationUrl);
		paramPairs = addAdditionalPairs(additionalHttpParams, paramPairs);
		additionalHeaders = modifyHeaders(additionalHttpParams, additionalHeaders);
		return delegate.postStream(allowCaching, in, len, contentType, paramPairs,
		        operationUrl, additionalHeaders, acceptHeaderValue, contentTypeHeaderValue,
		        additionalHttpParams, callback);
	}

	@Override
	public final HttpOperation postBytes(boolean allowCaching, byte[] content,
	        String contentType, KeyValuePair[] paramPairs,
	        String operationUrl, KeyValuePair[] additionalHeaders, String acceptHeaderValue,
	        String contentTypeHeaderValue, Object additionalHttpParams,
	        HttpCallback callback)
	{
		operationUrl = modifyUrl(additionalHttpParams, operationUrl);
		paramPairs = addAdditionalPairs(additionalHttpParams, paramPairs);
		additionalHeaders = modifyHeaders(additionalHttpParams, additionalHeaders);
		return delegate.postBytes(allowCaching, content, contentType, paramPairs,
		        operationUrl, additionalHeaders, acceptHeaderValue, contentTypeHeaderValue,
		        additionalHttpParams, callback);
	}

	@Override
	public final HttpOperation put(boolean allowCaching, KeyValuePair[] paramPairs,
	        String operationUrl, KeyValuePair[] additionalHeaders, String acceptHeaderValue,
	        String contentTypeHeaderValue, Object additionalHttpParams,
	        HttpCallback callback)
	{
		// No extra parameters are merged here; paramPairs is passed through as given.
		operationUrl = modifyUrl(additionalHttpParams, operationUrl);
		additionalHeaders = modifyHeaders(additionalHttpParams, additionalHeaders);
		return delegate.put(allowCaching, paramPairs, operationUrl,
		        additionalHeaders, acceptHeaderValue, contentTypeHeaderValue,
		        additionalHttpParams, callback);
	}

	@Override
	public final HttpOperation putStream(boolean allowCaching, InputStream in,
	        long len, String contentType, KeyValuePair[] paramPairs,
	        String operationUrl, KeyValuePair[] additionalHeaders, String acceptHeaderValue,
	        String contentTypeHeaderValue, Object additionalHttpParams,
	        HttpCallback callback)
	{
		operationUrl = modifyUrl(additionalHttpParams, operationUrl);
		additionalHeaders = modifyHeaders(additionalHttpParams, additionalHeaders);
		return delegate.putStream(allowCaching, in, len, contentType, paramPairs,
		        operationUrl, additionalHeaders, acceptHeaderValue, contentTypeHeaderValue,
		        additionalHttpParams, callback);
	}

	@Override
	public final HttpOperation putBytes(boolean allowCaching, byte[] content,
	        String contentType, KeyValuePair[] paramPairs,
	        String operationUrl, KeyValuePair[] additionalHeaders, String acceptHeaderValue,
	        String contentTypeHeaderValue, Object additionalHttpParams,
	        HttpCallback callback)
	{
		operationUrl = modifyUrl(additionalHttpParams, operationUrl);
		additionalHeaders = modifyHeaders(additionalHttpParams, additionalHeaders);
		return delegate.putBytes(allowCaching, content, contentType, paramPairs,
		        operationUrl, additionalHeaders, acceptHeaderValue, contentTypeHeaderValue,
		        additionalHttpParams, callback);
	}

	@Override
	public final HttpOperation get(boolean allowCaching, KeyValuePair[] paramPairs,
	        String operationUrl, KeyValuePair[] additionalHeaders, String acceptHeaderValue,
	        String contentTypeHeaderValue, Object additionalHttpParams,
	        HttpCallback callback)
	{
		operationUrl = modifyUrl(additionalHttpParams, operationUrl);
		additionalHeaders = modifyHeaders(additionalHttpParams, additionalHeaders);
		return delegate.get(allowCaching, paramPairs, operationUrl,
		        additionalHeaders, acceptHeaderValue, contentTypeHeaderValue,
		        additionalHttpParams, callback);
	}

	@Override
	public final HttpOperation delete(boolean allowCaching, KeyValuePair[] paramPairs,
	        String operationUrl, KeyValuePair[] additionalHeaders, String acceptHeaderValue,
	        String contentTypeHeaderValue, Object additionalHttpParams,
	        HttpCallback callback)
	{
		operationUrl = modifyUrl(additionalHttpParams, operationUrl);
		additionalHeaders = modifyHeaders(additionalHttpParams, additionalHeaders);
		return delegate.delete(allowCaching, paramPairs, operationUrl,
		        additionalHeaders, acceptHeaderValue, contentTypeHeaderValue,
		        additionalHttpParams, callback);
	}

    @Override
	public final HttpOperation head(boolean allowCaching, KeyValuePair[] paramPairs,
	        String operationUrl, KeyValuePair[] additionalHeaders, String acceptHeaderValue,
	        String contentTypeHeaderValue, Object additionalHttpParams,
	        HttpCallback callback)
	{
		operationUrl = modifyUrl(additionalHttpParams, operationUrl);
		additionalHeaders = modifyHeaders(additionalHttpParams, additionalHeaders);
		return delegate.head(allowCaching, paramPairs, operationUrl,
		        additionalHeaders, acceptHeaderValue, contentTypeHeaderValue,
		        additionalHttpParams, callback);
	}

	/**
	 * Returns the given array unchanged unless the params are an AtpAdditionalHttpParams with at
	 * least one extra parameter. Otherwise it returns a new array with the existing pairs first
	 * and the extras after. For example, 2 existing pairs and 1 extra give a 3-element array.
	 * Duplicate names are kept.
	 */
	private static KeyValuePair[] addAdditionalPairs(Object additionalHttpParams,
	        KeyValuePair[] paramPairs)
	{
		// if supplied, additionalHttpParams must be of type AtpAdditionalHttpParams
		// if non-null, then additionalParms are merged into the paramPairs
		if (additionalHttpParams != null && additionalHttpParams instanceof AtpAdditionalHttpParams)
		{
			AtpAdditionalHttpParams additionalParms = (AtpAdditionalHttpParams) additionalHttpParams;
			if (additionalParms.getAdditionalParams().size() > 0)
			{
				Vector<KeyValuePair> paramsVec = new Vector<KeyValuePair>();
				// add any existing pairs
				final int paramLen = paramPairs.length;
				for (int i = 0; i < paramLen; i++)
				{
					paramsVec.add(paramPairs[i]);
				}
				
				// add any additional pairs
				paramsVec.addAll(additionalParms.getAdditionalParams());
				
				// copy the merged pairs into a new array
				if (paramsVec.size() > 0)
				{
					paramPairs = new KeyValuePair[paramsVec.size()];
					paramsVec.copyInto(paramPairs);
				}
			}
		}
		
		return paramPairs;
	}

	/**
	 * The client platform and identifier headers are added to the passed-in params object itself,
	 * not to a copy. The caller's object therefore holds them after the call.
	 */
	private KeyValuePair[] modifyHeaders(Object additionalHttpParams,
	        KeyValuePair[] headerNameValuePairs)
	{
		// the X-Client-Platform and X-Client-Identifier values of the configuration
		// provider, when non-null, are added as additional headers

		// create AtpAdditionalHttpParams if none were passed in
		if ((configurationProvider.getClientPlatform() != null || configurationProvider.getClientIdentifier() != null)
		        && additionalHttpParams == null)
		{
			additionalHttpParams = new AtpAdditionalHttpParams();
		}

		if (configurationProvider.getClientPlatform() != null)
		{
			((AtpAdditionalHttpParams) additionalHttpParams).addHeader("X-Client-Platform", configurationProvider.getClientPlatform());
		}
			
		if (configurationProvider.getClientIdentifier() != null)
		{
			((AtpAdditionalHttpParams) additionalHttpParams).addHeader("X-Client-Identifier", configurationProvider.getClientIdentifier());
		}

		// if supplied, additionalHttpParams must be of type AtpAdditionalHttpParams
		// if non-null, then its additional headers are merged into the headerNameValuePairs
				
		if (additionalHttpParams != null && additionalHttpParams instanceof AtpAdditionalHttpParams)
		{
			AtpAdditionalHttpParams additionalParms = (AtpAdditionalHttpParams) additionalHttpParams;
			boolean foundCustomerCodeHeader = false;
			Vector<KeyValuePair> headersVec = new Vector<KeyValuePair>();

			// add any existing headers
			if (headerNameValuePairs != null)
			{
				headersVec.addAll(Arrays.asList(headerNameValuePairs));
			}

			// then the additional headers, if any
			if (additionalParms.getAdditionalHeaders().size() > 0) 
			{
				// add the additional headers
				for (KeyValuePair pair : additionalParms.getAdditionalHeaders()) 
				{
					log.debug("AtpHttpManager", "modifyHeaders Adding Key: %s, value: %s", pair.getKey(), pair.getValue());
					headersVec.add(pair);	
				}
			}

			// now, check to see if we need to add the customer code header
			for (KeyValuePair pair : headersVec) {
				if (configurationProvider.getCustomerCodeHeaderName().equals(pair.getKey()))
				{
					foundCustomerCodeHeader = true;
					break;
				}
			}

			if (!foundCustomerCodeHeader)
			{
				headersVec.add(new KeyValuePair(configurationProvider.getCustomerCodeHeaderName(), configurationProvider.getCustomerCode()));
			}

			// copy the collected headers into a new array
			if (headersVec.size() > 0)
			{
				headerNameValuePairs = new KeyValuePair[headersVec.size()];
				headersVec.copyInto(headerNameValuePairs);
			}
		}

		return headerNameValuePairs;
	}

	/**
	 * Returns the URL specified by the urlString parameter
	 * after possibly modifying it. One modification that can
	 * potentially be performed is to convert HTTPS URLs to
	 * HTTP by calling httpsToHttp(String) if the AtpAdditionalHttpParams
	 * that were passed-in requested an HTTPS --> HTTP URL conversion.
	 * 
	 * @param additionalHttpParams (additional parameters), expected to be AtpAdditionalHttpParams instance
	 * @param urlString the original URL string
	 * @return the original URL modified, or simply the original URL unmodified
	 */
	private String modifyUrl(Object additionalHttpParams, String urlString)
	{
		// Conversion happens only for a non-null URL with AtpAdditionalHttpParams that enable it.
		// Other params objects leave the URL as it is.
		if (additionalHttpParams != null && urlString != null && additionalHttpParams instanceof AtpAdditionalHttpParams
				&& ((AtpAdditionalHttpParams)additionalHttpParams).isHttpsToHttpEnabled())
		{
			log.verbose("AtpHttpManager", "modifyUrl modifying: %s", urlString);
			urlString = AtpHttpManager.httpsToHttp(urlString);
			log.verbose("AtpHttpManager", "modifyUrl https2http returned: %s", urlString);
		}
		
		return urlString;
	}
	
	/**
	 * Converts a HTTPS URL string to HTTP. For example, 
	 * convert "https://localhost:9999/dispatch/fmr" to 
	 * "http://localhost:9999/dispatch/fmr".
	 * @param httpsString the HTTPS URL to convert from
	 * @return HTTP URL string, or null if httpsString is null
	 */
	private static String httpsToHttp(String httpsString)
	{
		return httpsString != null ? httpsString.replace("https://", "http://") : null;
	}
	
	private Log log;
	private AtpConfigurationProvider configurationProvider;
	private HttpManager delegate;
}
