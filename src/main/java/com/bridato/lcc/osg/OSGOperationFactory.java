package com.bridato.lcc.osg;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.platform.Configuration;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.lcc.util.ThrowableMapper;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTException;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class OSGOperationFactory {
	HttpUtils httpUtils;
	RESTDispatcher dispatcher;
	
	String baseUrl;
	String userUid;

	/**
	 * configuration gives "defaultServer", the base URL of the object store; httpUtils holds the
	 * caller's access token. baseUrl is passed along to the HttpManager with each request. userUid is
	 * the value every request puts in its user/{userUid} path segment (the objects live under it).
	 */
	public OSGOperationFactory(RESTDispatcher dispatcher, HttpUtils httpUtils, Configuration configuration,
			String baseUrl, String userUid) {
		this.dispatcher = dispatcher;
		this.httpUtils = httpUtils;
		this.configuration = configuration;
		this.baseUrl = baseUrl;
		this.userUid = userUid;
	}
	
	/**
	 * In reportError, an error whose Content-Type starts with this type is treated as having a
	 * JSON body.
	 */
	private static final String[] ACCEPT_TYPES = {"application/vnd.bridato.object-1.0+json"};
	
	private Configuration configuration;
	
	public final String getBaseUrl(){
		return this.baseUrl;
	}
	
	final String getDefaultServer() {
		return this.configuration.getStringValue("defaultServer");
	}
	public final String getUserUid(){
		return this.userUid;
	}
	
	static String getAcceptType(){
		return ACCEPT_TYPES[0];
	}
	
	/**
	 * Sends exactly one onError to callback. Non-REST errors and REST errors without a JSON body
	 * are mapped as they are, while a JSON body is converted into an OSG error.
	 */
	final void reportError(Throwable error, LCCCallback callback){
		if (error instanceof RESTException) {
            RESTException restException = (RESTException)error;
            InputStream is = restException.getInputStream();
            KeyValuePair[] headers = restException.getHeaders();
            String cType = findHeader(headers, "Content-Type");
            // For a missing or non-JSON Content-Type, the exception is rebuilt around the unread
            // stream, so the body stays with the error.
            if(cType == null || (!cType.startsWith(ACCEPT_TYPES[0]))){
	            //this error is not json
	            callback.onError(ThrowableMapper.mapThrowable(new RESTException(((RESTException) error).getStatusCode(), headers, null,is, null)));
            }else{
            	 try {
	            	 if(is != null){
	            		 String jsonString = OSGJSONConvertor.readString(is);
	            		 // An empty body falls back to mapping the original exception.
	            		 if(jsonString != null && !jsonString.equals("")){
	                       //the error is json, let's try to convert it to JSON and to osg error
		            		 callback.onError(ThrowableMapper.mapThrowable(
	            					new RESTException(restException.getStatusCode(),headers, OSGJSONConvertor.convertError(new JSONObject(jsonString)), null, null)));
	            		 }else{
	            			 callback.onError(ThrowableMapper.mapThrowable(error));
	            		 }
	            	 }else{
	            		 callback.onError(ThrowableMapper.mapThrowable(error));
	            	 }
	            	 
            	 
                 } catch (Throwable ex) {
                	 // A read or parse failure is reported in place of the REST error.
                	 callback.onError(ThrowableMapper.mapThrowable(ex));
                 } finally {
                     // The stream is closed only on the JSON path. On the other path it travels
                     // unclosed inside the rebuilt exception.
                     if(is != null) {
                    	 try{is.close();}catch(IOException ex){ex.printStackTrace();}
                     }
                 }
            }
        }else{//this is not an RESTException
        	callback.onError(ThrowableMapper.mapThrowable(error));
        }
	}
	
	/**
	 * Case-insensitive lookup that returns the first match, or null when none is found. headers
	 * must not be null.
	 */
	static String findHeader(KeyValuePair[] headers, String key){
		String result = null;
		for (int i = 0; i < headers.length; i++) {
			KeyValuePair header = headers[i];
			if(header.getKey().equalsIgnoreCase(key)){
				result = header.getValue();
				break;
			}
		}
		return result;
	}

}
