/*
 * Wraps one queued request so it can run on one of the manager's thread pools. Construction
 * captures the request data and a retry handle, initialise builds and configures the connector,
 * and run executes it. initialise must be called before the runnable is submitted, since it
 * creates the connector and decides which pool class the request belongs to; if it fails, _request
 * stays null and run does nothing. While it runs, the connector is registered in the manager's
 * _ongoingConnectors so other threads can cancel it by operation id.
 */
package com.vallevel.service.request;

import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;

 class RequestManager$RunnableRequest implements Runnable
  {
    /**
     * Null until initialise succeeds; addRequest reads its status code to refuse replacing a
     * request that has already started.
     */
    BAbstractRequestConnector _request;
    final RequestManager requestManager;
    RequestManager$RequestManagerShareObject _requestManagerShareObject;
    TRequestData _requestData; 
    /**
     * Attempts made before this run, copied into the retry handle.
     */
    int _nbAttempts; 
    /**
     * Starts as the default pool; initialise overwrites it with the connector's choice, which
     * addRequest and myOperationRemoved use to pick the pool to submit to or remove from.
     */
    int _threadPoolClass;
    RequestManager.TRequestHandle _requestOperation;
    /**
     * 
     * @param a_RequestData
     *          if not defined the _request field won't be initialized and NULL
     *          so the request won't be done
     */
    public RequestManager$RunnableRequest(RequestManager a_RequestManager, RequestManager$RequestManagerShareObject a_RequestManagerShareObject
        ,TRequestData a_RequestData,int nbAttempts ) { 
      requestManager=a_RequestManager;
      if (RequestManager.LOCAL_DEBUG)
      {
    	  Log.i(CoreConfig.serviceName, "RequestManager - RunnableRequest - Create a new RunnableRequest for operation ID = " + a_RequestData.OperationId);
      }
      _requestManagerShareObject = a_RequestManagerShareObject;
      _requestData = a_RequestData;
      _nbAttempts=nbAttempts;
      _threadPoolClass=RequestManager.THREAD_POOL_CLASS_DEFAULT;
      // The handle carries the policy already resolved by addRequest, so the retry controller gets
      // it without decoding the request again.
      _requestOperation = new RequestManager.TRequestHandle(requestManager, a_RequestData.OperationId, _requestData.RetryPolicy,nbAttempts);
    }
    public RequestManager.TRequestHandle getHandle()
    {
    	return _requestOperation;
    }
    /**
     * 
     * @return true if _request is not null
     */
    public boolean initialise() {
    	if (RequestManager.LOCAL_DEBUG) {Log.i(CoreConfig.serviceName, "RequestManager - initialise RunnableRequest");}
    	
    	// All connector setup happens here, before the runnable reaches a pool, so run only has to
    	// execute it.
    	_request = createRequest(_requestData);
    	if(_request != null) {
    		_request.setContext(requestManager._context);
    		_request.setRequestManager(_requestManagerShareObject);
    		_request.setServiceUrl(requestManager._serviceUrl);
    		_request.setOperationId(_requestData.OperationId);
    		_request.setRequestType(_requestData.RequestType);
    		_request.setRequestMode(_requestData.RequestMode);
    		_request.setParameters(_requestData.getStringParameters(), _requestData.getIntParameters(), _requestData.getLongParameters(), _requestData.getBundleparameter());
    		_threadPoolClass=_request.getThreadPoolClass();
    	}
    	
    	return _request!=null;
    }

    @Override
    public void run() {
      if (RequestManager.LOCAL_DEBUG) {Log.i(CoreConfig.serviceName, "RequestManager - run");}
     
      if(_request != null)
      {
        // Status 1 marks the connector as started; addRequest checks this value before replacing a
        // queued operation.
        _request.setStatusCode(1);
        _request.setRetried(0);
        // On a failed precondition (swapped SIM, low battery, no connectivity) the connector gets
        // status -2 and the error code, and the retried flag records whether the retry controller
        // accepted the operation.
        int errorCode = requestManager.canLaunchRequest();
        if(errorCode != RequestManager.NO_ERROR) {
        	_request.setStatusCode(-2);
        	_request.setErrorType(errorCode);
          if(CoreConfig.DEBUG) Log.d(CoreConfig.serviceName, "RequestManager - run - cannot launch request, with error: " + errorCode);
          if(requestManager.addRetryOperation(_requestOperation, errorCode))
          	_request.setRetried(1);
        }

        // Registered before running so cancelConnector can find it while run() is in progress; the
        // map is locked because other threads remove entries from it.
        synchronized (requestManager._ongoingConnectors) {
        	requestManager.dumpOngoingConnectors("run: will add connector for operationID = " + _requestData.OperationId);
          requestManager._ongoingConnectors.put(_requestData.OperationId, _request);
          requestManager.dumpOngoingConnectors("run: connector for operationID = " + _requestData.OperationId + " added");
        }
          try
          {
            // The connector runs even when the launch check failed, with the failure status
            // already set on it.
            _request.run();
          } catch (Throwable throwable){
				Log.e(CoreConfig.serviceName, "RequestManager - run - Throwable ",throwable);
			} 
      
      }
    }
    
    private BAbstractRequestConnector createRequest(TRequestData a_Data)
    {
    	BAbstractRequestConnector request = null;
    	// Without a factory class name no connector is built, and initialise then returns false.
    	if(TextUtils.isEmpty(a_Data.RequestFactory))
    	{
    		Log.e(CoreConfig.serviceName, "RequestManager -  createRequest factory empty");
    	}
    	else 
    	{
      	try
				{
					// The factory class is loaded by name and needs a public no-argument
					// constructor; any failure, including a class that does not implement
					// IRequestFactory, is logged and leaves the connector null.
					Class<?> requestFactory=Class.forName(a_Data.RequestFactory);
      	    IRequestFactory requestConnectorFactory = (IRequestFactory)requestFactory.newInstance();
      	    request =  requestConnectorFactory.newRequest(requestManager._context, a_Data.RequestType);
				} catch (Exception e)
				{
					Log.e(CoreConfig.serviceName, "RequestManager - ", e);
				}
      }
      if(request != null) 
      {
        if(requestManager._credentialsShareObject!= null)  {
          // An auth token takes priority; login and password are used only when no token is set,
          // and the MSISDN is added independently of either.
          if(!TextUtils.isEmpty(requestManager._credentialsShareObject.getAuthToken()))
        	  request.setAuthtoken(requestManager._credentialsShareObject.getAuthToken());
          else if(!TextUtils.isEmpty(requestManager._credentialsShareObject.getLogin()))
        	  request.setCredentials(requestManager._credentialsShareObject.getLogin(), requestManager._credentialsShareObject.getPassword());
          if(!TextUtils.isEmpty(requestManager._credentialsShareObject.getMsisdn()))
        	  request.setMsisdn(requestManager._credentialsShareObject.getMsisdn());
        }
      }
      if(request != null)
      {
        request.initialize();
      }
      return request;
    }
  }
