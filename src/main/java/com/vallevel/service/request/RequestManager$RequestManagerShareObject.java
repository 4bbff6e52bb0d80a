/*
 * Gives other service components access to the RequestManager's request queueing, cancellation,
 * HTTP client and configuration, by forwarding to the owning manager's package-private methods and
 * fields. It has no request state of its own: reads and writes go straight to the manager, so a
 * change of URL or headers made here is what later requests see. addRequest, deleteRequest and
 * cancelRequest take command intents whose extras the manager decodes. operationEnded and
 * operationRemoved let callers report an operation's outcome back to the manager.
 */
package com.vallevel.service.request;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.httpclient.BHttpClientFactory;
import com.vallevel.httpclient.IHttpClient;
import com.vallevel.service.ShareObject;

import java.util.Map;

public class RequestManager$RequestManagerShareObject extends ShareObject {
	/**
	 * Owning manager; every method below reads or changes its state.
	 */
	final RequestManager requestManager;

    public RequestManager$RequestManagerShareObject(RequestManager a_RequestManager, String a_Name, Object a_Object) {
      super(a_Name,a_Object);
      requestManager=a_RequestManager;
    }

    public String getServiceUrl() {
    	return requestManager._serviceUrl;
    }

    public void setServiceUrl(String a_ServiceUrl) {
    	// RunnableRequest.initialise copies the URL into each connector it configures, so only
    	// requests initialised after this call use the new value.
    	requestManager._serviceUrl=a_ServiceUrl;
    }

    /**
     *
     * @param a_Intent
     * @return the Uri pointing to the new record created
     */
    public Uri addRequest(Intent a_Intent)
    {
    	// Stays null when the intent is null, when the manager refuses or fails the request, when
    	// the intent carries serialized request data, or when any exception is thrown; failures
    	// are only logged.
    	Uri uri = null;
        
		try {
	      if(a_Intent != null)
	      {
	    	  uri =  requestManager.myAddRequest(a_Intent);
	      }
	      else
	      {
	        Log.e(CoreConfig.serviceName, "RequestManager - addRequest() a_Intent null");
	      }
		} catch (Exception e) {
			Log.e(CoreConfig.serviceName, "RequestManager - addRequest - Exception " + e.getMessage());
		}
	      return uri;
    }
    
    
    /**
     * 
     * @param a_CommandIntent Intent containing the target operation to delete
     * Remove the operation from storage if it was not deleted yet
     */
      public void deleteRequest(Intent a_CommandIntent)
      {
      
    		  // No null check here; myDeleteRequest logs a null intent itself.
    		  requestManager.myDeleteRequest(a_CommandIntent);
     
	      return;
      }

      public void cancelRequest(Intent a_CommandIntent)
	  {
    	  
    		  // The manager suspends the stored request and cancels its running connector; a null
    		  // intent is only logged there.
    		  requestManager.myCancelRequest(a_CommandIntent);
    	  
	      return;
	  }



      /**This method return the correct IHttpClient which means:
       * Returns a long connection's client if flag REQUEST_MODE_LONG_CONNECTION
       * Returns a default connection's client otherwise
       * @param a_RequestMode
       * @return IHttpClient
       */
      public IHttpClient getHttpClient(int a_RequestMode)
      {
    	  
	  		 // Bit 64 selects the long timeout: mode 65 (force enqueue plus long connection) gives
	  		 // _longConnectionTimeout, 180000 ms by default, while mode 1 gives
	  		 // _connectionTimeout, 60000 ms by default.
	  		 int _timeout = ((a_RequestMode & RequestManager.REQUEST_MODE_LONG_CONNECTION) != 0) ?
	    			 requestManager._longConnectionTimeout : requestManager._connectionTimeout;
	    	  // A configured factory takes precedence and receives neither the timeout nor a pool
	    	  // size; otherwise the built-in factory is sized for both pools together, e.g. 5 + 5
	    	  // = 10 with the default lengths.
	    	  if(requestManager._iHttpFactory != null)
	  			return requestManager._iHttpFactory.create();
	  		else
	  			return BHttpClientFactory.create(requestManager._defaultPoolLength+requestManager._longRunningTaskPoolLength, _timeout);
      }

      public void operationRemoved(int a_OperationId)
      {
        requestManager.myOperationRemoved(a_OperationId);
      }

      public boolean operationEnded(int a_OperationId, int a_ErrorCode)
      {
        // True only when the failure was handed to the retry controller; in every case the
        // operation leaves its pool and its connector is cancelled.
        return requestManager.myOperationEnded(a_OperationId, a_ErrorCode);
      }

      public void resetAuthenticatorCookie()
      {
    	  
    		  requestManager.myResetAuthenticatorCookie();
    	  
      }
      
      public void setAuthenticatorCookie(String login,String password,String msisdn, String a_AuthToken)
      {
    	  if (RequestManager.LOCAL_DEBUG) {Log.i(CoreConfig.serviceName, "RequestManager - setAuthenticatorCookie");}
    	  
    		  if(requestManager._credentialsShareObject != null) {
    			  // A false result from the credential store is logged and not reported to the
    			  // caller.
    			  if(!requestManager._credentialsShareObject.setCredentials(login, password,msisdn,a_AuthToken))
    				  Log.e(CoreConfig.serviceName, "RequestManager - setAuthenticatorCookie: saveCookie FAILED");
    		  }
    		  else
    			  Log.e(CoreConfig.serviceName, "RequestManager - setAuthenticatorCookie: _authenticatorCookie NULL");
    	  
      }
            
      public boolean isNetworkConnected() {
    	  // Without a phone state object the network is reported as down.
    	  boolean connected = false;
    	  if(requestManager._phoneStateShareObject != null) {
    		  connected =  requestManager._phoneStateShareObject.isConnected();
    	  }
    	  
    	  return connected;
      }
      
      
      public String getNetWorkType() {
    	  
        // Null when no phone state object was registered at creation.
        String netWorkType = null;
        
        if(requestManager._phoneStateShareObject != null) {
        	netWorkType =  requestManager._phoneStateShareObject.getNetWorkType();
        }
        
        return netWorkType;
      }
      
      public float[] getThumbnailSize() {
    	  return requestManager._thumbnailSize;
  	  }
      
      public void checkNetworkReachability() {
    	  // Does nothing when no network share object was registered at creation.
    	  if(requestManager._networkShareObject != null) {
    		  requestManager._networkShareObject.checkReachability();
    	  }
      }
      
      public boolean isBasicAuthenticationForced() {
    	  return requestManager._bForceBasicAuthentication;
      }
     
      public Map<String,String> getHeaders()
      {
    	  return requestManager._headers;	  
      }

      public void setHeaders(Map<String,String> a_Headers)
      {
    	  requestManager._headers=a_Headers;
    	  // Persisted at once so the headers are reloaded by the next onCreate; a null map is
    	  // saved as an empty one.
    	  requestManager.saveSpecificHeaders();
      }
      
  }
