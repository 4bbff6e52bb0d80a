/*
 * Runs one HTTP exchange for the sync client through an Apache DefaultHttpClient. onFinish builds
 * the client: it skips the system proxy on Wi-Fi, sets the timeouts, and creates a connection
 * manager over a scheme registry. sendData needs that client, so onFinish must run first. sendData
 * picks PUT, POST or GET, applies headers, and registers this object as response interceptor and
 * redirect handler. It then executes the request and turns failures and non-2xx statuses into
 * numbered BHttpException, SyncException or HttpRedirectException errors. On success it either
 * reads the body into a buffer or keeps a decompressed stream. When sync is enabled, outgoing and
 * incoming packets are written to numbered files, with the counter kept in shared preferences.
 */
package com.vallevel.sync.client.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.engine.engineclient.SyncException;
import com.vallevel.tools.SharedPreferencesManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.ProtocolException;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class BHttpConnection extends BAbstractHttpConnection implements HttpResponseInterceptor, RedirectHandler {
	
	/**
	 * Stays null until onFinish runs, and each onFinish call replaces it with a new client.
	 */
	protected DefaultHttpClient httpClient;
	/**
	 * Starts as the constructor's bytes. allocateBuffer(true) hands it out, and
	 * handleResponse(true, ...) replaces it.
	 */
	private byte[] requestBody;
	/**
	 * Set by handleResponse(false, ...). On a non-2xx status its bytes become the error content
	 * text in the thrown exception.
	 */
	private byte[] responseBuffer;
	/**
	 * Holds the request only while sendData runs, because the finally block clears it. Outside
	 * that window closeConnection and addHttpHeaderField have nothing to act on.
	 */
	private HttpRequestBase request;
	/**
	 * Shared with the connection manager built in onFinish. checkHttpMultiAccessRequest registers
	 * schemes into it on each request, using that request's port.
	 */
	SchemeRegistry schemeRegistry;
	/**
	 * The counter value reserved for the last logged client packet. onRequestData reuses it, so
	 * the server reply file gets the same number as the request file.
	 */
	private int packetIndex;
	private InputStream responseStream;
	/**
	 * Only assigned in process, so it keeps the last Location header seen on this instance until a
	 * later redirect overwrites it.
	 */
	private String redirectUrl;
	private SharedPreferencesManager prefs = null;
	private static String PREFS_NAME = "bHttpconnectionSettings";

	/**
	 * Always false because of the leading false, so every log guarded by DEBUG is skipped whatever
	 * CoreConfig.DEBUG says.
	 */
	private static final boolean DEBUG = false && CoreConfig.DEBUG;
	
	public BHttpConnection(Context context, byte[] cdata, ITransportParams transportParams) {
		super(context, transportParams);
		// This preferences file holds only the packet counter used to name the log files.
		prefs = new SharedPreferencesManager(this.context, PREFS_NAME);
		requestBody = cdata;
		this.context = context;
	}
	
	@Override
	public final void onFinish() {
		super.onFinish();
		HttpParams params = new BasicHttpParams();
		boolean noProxy = false;
		
		//Check whether the wifi is used
		if ( null != context ) {
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
			if ( null != connManager ) {
				NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
				boolean isWifi =    null != networkInfo
					             && networkInfo.getType() == ConnectivityManager.TYPE_WIFI; 
				// A Wi-Fi network disables the proxy. Any other network, or no active network,
				// leaves noProxy false.
				noProxy = isWifi; 
			}
		} 
            
		// Check whether the Proxy is required
		if ( noProxy == false && isParamsFlagSet( ) ) {
		    String hostname = android.net.Proxy.getDefaultHost();
		    int port = android.net.Proxy.getDefaultPort();
	        if (!TextUtils.isEmpty(hostname) && port>0) {
	            if(CoreConfig.DEBUG) Log.d(CoreConfig.serviceName, "SYNC - BHttpConnection use proxy : " + hostname + " proxy port " + port);
	            params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(hostname, port));
	        }
		} 

		//Sets timeouts
		HttpConnectionParams.setConnectionTimeout(params,  
												  transportParams != null ? transportParams.getReadTimeout( ) : getTimeout());
		HttpConnectionParams.setSoTimeout(params, getTimeout());
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		params.setParameter(HttpConnectionParams.TCP_NODELAY, true);
		// Turning off expect-continue sends the body at once instead of waiting for a 100 Continue
		// reply.
		params.setBooleanParameter("http.protocol.expect-continue", false);
		
		//Creates and sets the HTTP client
		schemeRegistry = new SchemeRegistry();
		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
		httpClient = new DefaultHttpClient(cm,params);
	}
	
	@Override
	protected final DefaultHttpClient getHttpClient() {
		return httpClient;
	}

	@Override
	protected final void closeConnection() {
		// Aborts only an exchange still in progress. Once sendData returns or throws, request is
		// null and this does nothing.
		if (request != null)
			request.abort();
	}

	@Override
	protected final void addHttpHeaderField(String key, String value) {
        if (DEBUG) Log.v(CoreConfig.serviceName, "SYNC - addHTTPHeaderField: HTTP Header Field: " + key + ":" + value);
        // setHeader replaces any earlier header with the same name. It needs request to be set, so
        // it only works between request creation and execution in sendData.
        request.setHeader(key, value);
	}
	
	/**
	 * Loads cookies through BCookiesManager into a new DefaultHttpClient that this class does not
	 * keep.
	 */
	public static void initCookies(Context context) {
        BCookiesManager cookiesMgr = new BCookiesManager();
	    cookiesMgr.loadCookies(new DefaultHttpClient());
	}

	@Override
	protected final int sendData(String url, byte[] data, boolean compressed) throws IOException, BHttpException {
        int bytesRead = 0;     
		HttpResponse response = null;
		HttpEntity entity = null;
        try {
			if (aborted) {
				return 0;
			}
			try {
				int size = 0;
				//Save buffer
		    	if (data != null && data.length > 0) {
		    		size = data.length;
					// write client XML request to disk
	                if (CoreConfig.syncEnabled) {
	                    try {
	                        // The counter starts at 1 and is committed before the file is written,
	                        // so numbering carries over between runs. For example, a stored value
	                        // of 7 names this packet logClient_007.wbxml and stores 8.
	                        int packetCount = prefs.getInt("httppacketcounter", 1);
	                        prefs.putInt("httppacketcounter", packetCount + 1);
	                        prefs.commit();
	                        packetIndex = packetCount;
							File dir =  new File(context.getExternalFilesDir(null).getAbsolutePath(),"http_packets_logs");
							if(!dir.exists())
								dir.mkdir();
	                        if (DEBUG) Log.w(CoreConfig.serviceName, "SYNC - BHttpConnection.send(): logging client request " + packetIndex);
	                        FileOutputStream clientRequestLogFile = new FileOutputStream(getPacketLogFile("logClient", packetIndex));
	                        clientRequestLogFile.write(data);
	                        clientRequestLogFile.close();
	                    } catch (IOException e) {
	                        Log.e(CoreConfig.serviceName, "", e);
	                    }
	                }
		    	}
				//Create and prepares the HTTP request
		    	if (transportParams != null && transportParams.isRetryOnError()) {
		    		request = new HttpPut(url);
		    	} else if(size > 0 || (transportParams != null && transportParams.isAcceptGzip())) {
					request = new HttpPost(url);
		    	} else {
					request = new HttpGet(url);
					size = 0;
		    	}
				request.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, getTimeout());
				// Must run after request is created, because addHttpHeaderField writes onto
				// request.
				applyHeaders(size);
				bytesSent += size;
				if (size > 0) {
					//Sets the HTTP request body
					ByteArrayEntity entry = new ByteArrayEntity(data);
					((HttpEntityEnclosingRequestBase) request).setEntity(entry);
				}
				
				int returnCode = -1;
			    try {
					//Trigger the HTTP request callbacks
					boolean interceptorFound = false;
					// The scan keeps this interceptor from being added more than once when
					// sendData runs several times on the same client.
					for(int i = 0;  i < httpClient.getResponseInterceptorCount(); i++) {
						if (httpClient.getResponseInterceptor(i) == this) {
							interceptorFound = true;
							break;
						}
					}
					if (!interceptorFound) {
						httpClient.addResponseInterceptor(this);
					}
					
					//Sets the HTTP redirect handler
					httpClient.setRedirectHandler(this);
					
					//Prepares the HTTP multi-access URL
					URI uri = request.getURI();
					if (DEBUG) Log.d(CoreConfig.serviceName, "HTTP SYNC - Send url " + uri);
					int port = uri.getPort();
					String scheme = uri.getScheme();
					boolean isHttpsRequest = scheme.equalsIgnoreCase("https");
			    	//Sends the http query
					response = checkHttpMultiAccessRequest(isHttpsRequest, uri, port,	scheme);
			    }	catch (SSLException e) {
			    	// SSL failures are caught before the generic handler, so they become
			    	// SyncException code 28 rather than 30 or 16.
			    	Log.e(CoreConfig.serviceName, "HTTP SYNC - send() SSLException.", e);
			    	throw new SyncException(28, e.toString());
			    } catch (Exception e) {
					Log.e(CoreConfig.serviceName, "HTTP SYNC - send() Exception.", e);
			    	// Read timeouts map to 30. Every other failure maps to 16.
			    	if (e instanceof SocketTimeoutException || (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("java.net.SocketTimeoutException: Read timed out"))) {
			    		throw new BHttpException(30, e.toString());
			    	}else{
			    		throw new BHttpException(16, e.toString());
			    	}
				}
				// Checked again because an abort can happen during execution. In that case the
				// body is never read.
				if(aborted)
					return 0;

				StatusLine status = response.getStatusLine();
				entity = response.getEntity();
				// The Content-Encoding header and the custom contentSize header are passed on to
				// readResponse or uncompressResponse.
				Header encodingHeader = entity.getContentEncoding();
				String encoding = encodingHeader != null ? encodingHeader.getValue() : null;
				encodingHeader = response.getFirstHeader("contentSize");
				String contentSize = encodingHeader != null ? encodingHeader.getValue() : null;
				InputStream contentStream = null;
				
				//Gets the content of the received response (if any)
				if (status != null ) {
					returnCode = status.getStatusCode();
					if (DEBUG) Log.d(CoreConfig.serviceName, "HTTP SYNC - Response code has been get = " + returnCode);
					// Cookies are loaded for every status, including errors. Response headers are
					// stored as overrides only when the cookie store or keep-cookies is enabled.
					if ( transportParams != null ) {
					    transportParams.loadCookies( getContext(), httpClient, returnCode );
					    if ( transportParams.isCookieStoreEnabled( ) ||
					    	 transportParams.isKeepCookies( )) {
					    	storeResponseHeaders(response);
					    }
					}
					// Codes map as follows: 301/302/307 with a recorded redirect URL give 24, 401
					// gives 25, 403 gives 26, 412 gives 29, 500/502/503/504 give 27, and anything
					// else gives 16. For example, a 503 throws code 27 with the body text. A 302
					// with no redirect URL falls through to 16.
					if (returnCode < 200 || returnCode >= 300) { 			
						//Error while communicating with Syncml
		                contentStream = entity.getContent();
		                readResponse(contentStream, (int)entity.getContentLength(), contentSize, encoding, false);
						// The body has already been consumed for error text, so the request is
						// aborted to release its connection.
						request.abort();
						request = null;
						String errorType =  "";
			        	if ( null != responseBuffer ) {
			        		errorType =  new String(responseBuffer);
			        	}
						if (redirectUrl != null && (returnCode == HttpStatus.SC_TEMPORARY_REDIRECT
								|| returnCode == HttpStatus.SC_MOVED_TEMPORARILY
								|| returnCode == HttpStatus.SC_MOVED_PERMANENTLY)) {
							throw new HttpRedirectException(24, redirectUrl);
						} else if (returnCode == HttpStatus.SC_UNAUTHORIZED) { 
							throw new BHttpException(25,
													 returnCode,
													 "Bad credentials (401)",
													 errorType);
						} else if (returnCode == HttpStatus.SC_FORBIDDEN) {
							throw new BHttpException(26,
													 returnCode,
													 "Forbidden (403)");
						} else if(returnCode == HttpStatus.SC_PRECONDITION_FAILED) {
							throw new BHttpException(29,
									 "PRECONDITION_FAILED (412)");
					    } else if (returnCode == HttpStatus.SC_INTERNAL_SERVER_ERROR 		||
					    		   returnCode == HttpStatus.SC_BAD_GATEWAY          		||
					    		   returnCode == HttpStatus.SC_SERVICE_UNAVAILABLE			||
					    		   returnCode == HttpStatus.SC_GATEWAY_TIMEOUT) {
						throw new BHttpException(27,
									 returnCode,
									 "Forbidden (500, 502, 503, 504), content=" + errorType );
						} else {
							throw new BHttpException(16,
													 returnCode,
													 "Commnunication error: " + returnCode + ", content=" + errorType);
						}
					}
				}
				
				//Provides the received content
				onStart();
				// Compressed mode reads the whole body now and returns its size. Otherwise only
				// the decompressed stream is kept, and bytesRead stays 0.
				if (compressed) { 
					contentStream = entity.getContent();
					bytesRead = readResponse(contentStream, (int)entity.getContentLength(), contentSize, encoding, true);
					if (CoreConfig.DEBUG) Log.d(CoreConfig.serviceName, "HTTP SYNC - RECEIVE - retcode : " + returnCode + " size :" + bytesRead);
				} else {
					contentStream = entity.getContent();
					responseStream = uncompressResponse(contentStream, encoding);
				}
			} catch (BHttpException e) {
				throw e;
			} catch (IOException e) {
				Log.e(CoreConfig.serviceName, "HTTP SYNC - IOException", e);
				throw new BHttpException(23, e.toString());
			} catch (Exception e) {
				Log.e(CoreConfig.serviceName, "HTTP SYNC - UnknownException.", e);
				throw new BHttpException(16, e.toString());
			}
        } finally {
			if (DEBUG) Log.d(CoreConfig.serviceName, "HTTP SYNC - BHttpConnection.send(): bytesRead = " + bytesRead);
            // Cleared even when an exception is thrown, so a later closeConnection cannot abort a
            // finished request.
            request = null;
        }
		return bytesRead;
	}

	private HttpResponse checkHttpMultiAccessRequest(boolean isHttpsRequest,
			URI uri, int port, String scheme) throws ClientProtocolException,
			IOException {
		HttpResponse response;
		//Prepares the HTTP multi-access
		if (isHttpsRequest) {
			if (port == -1) {
				port = 443;
			}
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), port));
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), port));
			if (DEBUG) Log.d(CoreConfig.serviceName, "HTTP SYNC - send scheme & port => " + scheme + " : " + port);
			HttpHost target = new HttpHost(uri.getHost(), port, scheme);
			response = httpClient.execute(target, request);
		} else {
			int httpPort = (port != -1 ? port : 80);
			//Sends the request
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), httpPort));
			response = httpClient.execute(request);
		}
		return response;
	}

	
	private File getPacketLogFile(final String prefix, final int idx) {
    	// Pads the index to three digits, so 7 becomes "007". An index of 1234 stays "1234".
    	String extIdx = String.format("%1$03d", idx);
    	return new File(context.getExternalFilesDir(null).getAbsolutePath(),"http_packets_logs/" + prefix + "_" + extIdx + ".wbxml");
    }

	@Override
	protected final byte[] allocateBuffer(boolean input) {
		// Input returns the current request body, which handleResponse may have replaced. Output
		// returns null.
		if (input) {
			return requestBody;
		} else {
			return null;
		}
	}

	@Override
	protected final void handleResponse(boolean server, byte[] buf) {
		// Server data replaces the request body. Anything else becomes the response buffer that
		// sendData reads for error text.
		if (server) {
			requestBody = buf;
		} else {
			responseBuffer = buf; 
		}
	}

    @Override
    public URI getLocationURI(HttpResponse response, HttpContext httpContext)
                                                   throws ProtocolException {
        if(DEBUG) Log.d(CoreConfig.serviceName, "SYNC - BHttpConnection getLocationURI ");
    
        // Not consulted in practice, because isRedirectRequested always returns false.
        return null;
    }

    @Override
    public boolean isRedirectRequested(HttpResponse response, HttpContext httpContext) {
        if(DEBUG) Log.d(CoreConfig.serviceName, "SYNC - BHttpConnection isRedirectRequested ");
        return false;
    }

    @Override
    public void process(HttpResponse response, HttpContext httpContext) throws HttpException, 
                                                                               IOException {
        if(DEBUG) Log.d(CoreConfig.serviceName, "SYNC - BHttpConnection process ");
        // Called for every response from this client, including 3xx responses that are not
        // followed. The URL is recorded only when a Location header is present.
        StatusLine statusLine = response.getStatusLine();
        
        //Checks whether a redirection is requested and extracts the redirection URL
        int statusCode = statusLine.getStatusCode();
        if (statusCode == HttpStatus.SC_TEMPORARY_REDIRECT
        	|| statusCode == HttpStatus.SC_MOVED_TEMPORARILY
        	|| statusCode == HttpStatus.SC_MOVED_PERMANENTLY ){
            if(DEBUG) Log.d(CoreConfig.serviceName, "SYNC - BHttpConnection process 2 ");
	        Header locHeader = response.getFirstHeader("Location");
	        if (locHeader != null) {
	        	redirectUrl = locHeader.getValue();
	            if(DEBUG) Log.d(CoreConfig.serviceName, "SYNC - BHttpConnection process redirect url is " + redirectUrl);
	        }
        }
    }
    
    /**
     * When names repeat, HashMap keeps the last value. A response with no headers leaves the
     * earlier overrides in place.
     */
    private void storeResponseHeaders( final HttpResponse response ) {
    	Header[] responseHeaders = response.getAllHeaders();
      	if ( null != responseHeaders && responseHeaders.length > 0){
           	Map<String, String> responseHeadersMap = new HashMap<String, String>( );
           	for ( Header header : responseHeaders ) {
           	 	responseHeadersMap.put(header.getName(), header.getValue());
           	}
           	transportParams.setCookieOverrides( responseHeadersMap );
      	}
    }
    
    /**
     * Writes len bytes to logServeur_NNN, using the number of the last logged client packet. Each
     * call overwrites that file, and write errors are only logged.
     */
    @Override
    protected final void onRequestData(int len, byte[] data) {

        // write the received server packet to disk
        try {
            FileOutputStream serverRequestLogFile = new FileOutputStream(getPacketLogFile("logServeur", packetIndex));
            serverRequestLogFile.write(data, 0, len);
            serverRequestLogFile.close();
        } catch (IOException e) {
            Log.e(CoreConfig.serviceName, "", e);
        }
    }
}
