/*
 * Runs network requests for the service: each request is written to the database through
 * RequestTools when new or replaced, wrapped in a RunnableRequest and executed on one of two
 * fixed-size thread pools, one for default and one for long-running requests. onCreate reads the
 * configuration, resolves the share objects it depends on and builds the pools and retry
 * controller, so it must run before any request is added; onDestroy shuts the pools down.
 * _ongoingOperations maps operation ids to queued runnables and _ongoingConnectors to started
 * connectors; both drive duplicate detection, cancellation and retries. Communication failures and
 * pool rejections go to BRequestRetryController.
 */
package com.vallevel.service.request;

import com.vallevel.service.impl.NetworkManager;
import com.vallevel.service.impl.BatteryExManager;
import com.vallevel.service.ServiceParserConfig;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.vallevel.app.CoreConfig;
import com.vallevel.httpclient.BHttpClientFactory$IHttpClientFactory;
import com.vallevel.service.BAbstractServiceComponent;
import com.vallevel.service.IDatabaseComponent;
import com.vallevel.service.IServiceManager;
import com.vallevel.service.ServiceParserConfig.TServiceParameters;
import com.vallevel.service.ShareObject;
import com.vallevel.service.credentials.CredentialsShareObject;
import com.vallevel.service.credentials.ICredentialsShareObject;
import com.vallevel.service.impl.BatteryExManager.BatteryExShareObject;
import com.vallevel.service.impl.NetworkManager.INetworkEventRegister;
import com.vallevel.service.impl.PhoneStateManager$PhoneStateShareObject;
import com.vallevel.tools.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RequestManager extends BAbstractServiceComponent
{
  /**
   * Evaluates to false whatever CoreConfig.DEBUG is, so every log it guards is skipped.
   */
  public static final boolean LOCAL_DEBUG = CoreConfig.DEBUG && false;
  /**
   * Also always false, which makes dumpOngoingOperations log nothing.
   */
  private static boolean LOCAL_DUMP_DEBUG = CoreConfig.DEBUG && false;
  
  private static final String TAG = "RequestManager - ";
  private static final int DEFAULT_THUMBNAIL_SIZE_DIP = 70;
  public static final String NAME = "RequestManager";  
  //Internal error
  public static final int ERROR_INTERNAL = 10;
  public static final int ERROR_COMMUNICATION  = 20;  
  /** Bad Request (HTTP Error code 400) **/
  public static final int ERROR_BAD_REQUEST          = 400;
  /** Authentication needed (HTTP Error code 401) **/
  public static final int ERROR_AUTHENTICATION       = 401;
  /**
   * forbidden access ( http Error code 403) 
   * **/
  public static final int ERROR_FORBIDDEN            = 403;
  /** not found **/
  public static final int ERROR_NOT_FOUND 	 	   =404;
  /** User agent not allowed**/
  public static final int ERROR_DEVICE_TYPE_NOT_FOUND = 406;
  /** session is timeOut or already connected**/
  public static final int ERROR_SESSION_TIMEOUT = 408;
  /** User alread exists **/
  public static final int ERROR_USER_ALREADY_EXIST = 409;
  public static final int ERROR_SERVER_INTERNAL            = 500;  
  public static final int ERROR_SERVER_UNAVAILABLE=503;
  /**
   * Customer error
   */
  public static final int ERROR_APPLICATION        = 30;
  public static final int ERROR_SERVER_NO_RESPONSE = 24;
  //Unexpected error certification of server error
  public static final int ERROR_NO_CERTIFICATE = 21;
  
  public static final int ERROR_CONNECTION_TIME_OUT = 25;
 
  public static final int ERROR_COMMUNICATION_RETRY  = 26;	
     
  //error missing parameter during the request
  public static final int ERROR_MISSING_PARAMETER = 12;
  //error invalid parameter during the request
  public static final int ERROR_INVALID_PARAMETER = 13;
  //error Invalid sms  during the sms registration
  public static final int ERROR_INVALID_SMS_CODE = 35;
  /**
   * Too many requests with the same operation and the same credentials
   */
  public static final int ERROR_SAME_REQUEST_ONGOING = 11;
  /**
   * Precondition failed
   */
  public static final int ERROR_PRECONDITION_FAILED =23;
  public static final int ERROR_PASSWORD_DONT_MATCH =34;
  /**
   * a problem occured with the sim 
   */
  public static final int ERROR_SIM_SWAP_FORBIDDEN =31;
  /**
   * Network unavailable
   */
	public static final int ERROR_NETWORK_UNAVAILABLE = 33;
	/**
	 * error due to low battery
	 */	
	public static final int ERROR_LOW_BATTERY = 32;
 
  public static final int NO_ERROR         =  0;
  
  //Customize http status code managed on client side =====
  
  public static final int ERROR_CONNECTOR_FILE_ALREADY_EXIST=40000000;
  
  /**
   * Codes from 40000000 up are defined on the client side and lie far outside the HTTP status
   * range, so they cannot clash with the HTTP-based codes above.
   */
  public static final int ERROR_PARSING_XML=40000002;
  
  public static final int ERROR_COSID_CHANGE=40000011;
  public static final int ERROR_STATUS_CHANGE=40000010;
 public static final int ERROR_TOO_MANY_DEVICES=40000012;
 public static final int ERROR_DEVICE_AGENT_DELETED_ON_SERVER = 40000013;
  
  
  
  // RESULT RECEIVER CODES
	public static final int RESULT_OK = 0;
	/**
	 * Same values as STATUS_FAILED and STATUS_NOT_MODIFIED below.
	 */
	public static final int RESULT_FAILED = -2;
	public static final int RESULT_NOT_MODIFIED = 5;
	public static final String REQUEST_SHARE_OBJECT = "RequestShareObject";
	public static final String PARAM_RESULT_RECEIVER = "result_receiver_param";
	public static final String PARAM_RESULT_REQUEST_RESPONSE = "PARAM_RESULT_REQUEST_RESPONSE_param";
	public static final int RECEIVER_RESULT_CODE_DELETE = 2;
  public static final int RECEIVER_RESULT_CODE_CANCEL = 3;
  public static final int RECEIVER_RESULT_CODE_INSERT = 1;

	/**
	 * run() sets status 1 (STATUS_PENDING) when a connector starts and -2 (STATUS_FAILED) when a
	 * precondition fails; addRequest treats 1 as already processing.
	 */
	public static final int STATUS_OK = 0;
	public static final int STATUS_FAILED = -2;
	public static final int STATUS_PENDING = 1;
	public static final int STATUS_IN_PROGRESS = 2;
	public static final int STATUS_SUSPENDED = 3;
	public static final int STATUS_STOPPED = 4;
	public static final int STATUS_NOT_MODIFIED = 5;
	public static final int STATUS_UNKNOWN = -1;



	/**
	 * Upper bound for the retry controller's attempt limit; onCreate also uses it when the
	 * configured limit is 0.
	 */
	public static final int MAX_ATTEMPS=200;
	/**
	 * Milliseconds, used for requests whose mode has REQUEST_MODE_LONG_CONNECTION.
	 */
	public static final int DEFAULT_LONG_CONNECTION_TIMEOUT = 180000;
  private static final String SIM_SWAP = "SimSwap";
	private static final String SERVICE_URL = "ServiceUrl";
  private static final String STOP_REQUEST_LOW_BATTERY = "StopRequestLowBattery";
  private static final String CONNECTION_TIMEOUT = "connectionTimeout";
  private static final String LONG_CONNECTION_TIMEOUT = "longConnectionTimeout";
  private static final String THUMBNAIL_SIZE = "thumbnailSize";

  private RequestManager$RequestManagerShareObject _requestManagerShareObject = null;
  /**
   * Operation id to runnable; entries are added in addRequest before submission and removed in
   * myOperationRemoved or on replacement.
   */
  protected SparseArray<RequestManager$RunnableRequest> _ongoingOperations = new SparseArray<RequestManager$RunnableRequest>();
  /**
   * Operation id to connector, filled only once a runnable actually starts, so an operation still
   * waiting in a queue has no entry here.
   */
  protected SparseArray<BAbstractRequestConnector> _ongoingConnectors = new SparseArray<BAbstractRequestConnector>();

  // Transfer queue
  protected ThreadPoolExecutor _defaultRequestPool;
  private BRequestRetryController _requestRetryManager;
  /**
   * Holds at most 50 waiting runnables; once all pool threads are busy and this is full, execute
   * hands the runnable to _executionHandler.
   */
  protected BlockingQueue<Runnable> _worksDefaultQueue = new ArrayBlockingQueue<Runnable>(50);
  protected ThreadPoolExecutor _longRunningTaskRequestPool;
  protected BlockingQueue<Runnable> _worksLongRunningTaskQueue = new ArrayBlockingQueue<Runnable>(50);
  /**
   * Shared by both pools; a rejected request is ended with ERROR_COMMUNICATION, which offers it to
   * the retry controller.
   */
  protected RejectedExecutionHandler _executionHandler = new RequestManager.RejectedExecutionHandelerImpl(this);
  protected String _serviceUrl;
  ICredentialsShareObject _credentialsShareObject = null;
  protected NetworkManager.INetworkEventRegister _networkShareObject;
  boolean _bForceBasicAuthentication = false;
  
  PhoneStateManager$PhoneStateShareObject _phoneStateShareObject;
  private BatteryExManager.BatteryExShareObject _batteryShareObject;
  protected boolean _requestCaresBatteryLevel;
  BHttpClientFactory$IHttpClientFactory _iHttpFactory = null;
  public static final int THREAD_POOL_CLASS_DEFAULT = 0;
  public static final int THREAD_POOL_CLASS_LONG_RUNNING_TASK = 1;
  private static final String FILENAME_SPECIFIC_HEADERS = "specificrequestheaders";
  private static final String HTTP_FACTORY_CLASS = "HttpFactoryClass";
  private static final String FORCE_BASIC_AUTHENTICATION = "forceBasicAuthentication";
  protected Map<String,String> _headers;
  
  private static final String POOL_LENGTH = "PoolLength";
  private static final String LONG_RUNNING_TASK_POOL_LENGTH = "LongRunningTaskPoolLength";
  protected Context _context;
  private static final String MAX_UNSUCCESSFUL_ATTEMPS = "MaxUnsuccessfulAttemps";
  int _defaultPoolLength;
  int _longRunningTaskPoolLength;
  float[ ] _thumbnailSize;
  private static final String RETRY_POLICY = "RetryPolicy";
  int _connectionTimeout;
  int _longConnectionTimeout; 
  /**
   * Passed as retry policy to mean the configured _defaultRetryPolicy applies.
   */
  public static final int RETRY_POLICY_DEFAULT  = -1;
  /**
   * Mode flags are bits combined with OR; e.g. 33 is REPLACE_IN_ENQUEUE plus FORCE_ENQUEUE, and 72
   * is PERSISTABLE plus LONG_CONNECTION.
   */
  public static final int REQUEST_MODE_NONE     = 0;
  public static final int REQUEST_MODE_FORCE_ENQUEUE   = 1;
  public static final int REQUEST_MODE_NO_RETRY =  2;
  public static final int REQUEST_MODE_PERSISTABLE   =  8;
  public static final int REQUEST_MODE_SUSPENDABLE   = 16;
  public static final int REQUEST_MODE_REPLACE_IN_ENQUEUE   = 32;
public static final int REQUEST_MODE_LONG_CONNECTION = 64;
  /**
   * In addRequest this overrides FORCE_ENQUEUE: mode 5 still refuses an operation id that is
   * already queued.
   */
  public static final int REQUEST_MODE_IGNORE_IF_ENQUEUE = 4;
  protected boolean _simSwapManagement;
  protected int _defaultRetryPolicy;
@Override
  public void onCreate(IServiceManager a_ServiceManager, ServiceParserConfig.TServiceParameters a_Parameters, Map< String,ShareObject> a_ShareObjects)
  {
	 super.onCreate(a_ServiceManager, a_Parameters,a_ShareObjects);
    if (LOCAL_DEBUG) {Log.i(CoreConfig.serviceName, TAG + "onCreate " + this);}

    _context = a_ServiceManager.getContext();
    
    // Created first because the retry controller built below receives it.
    _requestManagerShareObject = new RequestManager$RequestManagerShareObject(this, REQUEST_SHARE_OBJECT, this);

    // A missing credentials object is only logged; connectors are then built without credentials.
    _credentialsShareObject = (CredentialsShareObject)a_ShareObjects.get("CredentialsShareObject");
    if(_credentialsShareObject == null)
      Log.e(CoreConfig.serviceName, TAG + "OnCreate credentials manager does not exist!!!!");
    	_serviceUrl = a_Parameters.get(SERVICE_URL);
    	
    	_iHttpFactory = null;
    	 // Optional IHttpClientFactory class name; if it cannot be loaded or instantiated the
    	 // error is logged and getHttpClient falls back to the built-in factory.
    	 String iHttpFactoryClass = a_Parameters.get(HTTP_FACTORY_CLASS);
    	 if (!TextUtils.isEmpty(iHttpFactoryClass))
    	 {
    	 	try
    	 	{
						Class<?> iHttpFactoryClazz = Class.forName(iHttpFactoryClass);
							_iHttpFactory = (BHttpClientFactory$IHttpClientFactory) iHttpFactoryClazz.newInstance();
						} catch (Exception e)
						{
							Log.e(CoreConfig.serviceName, TAG, e);
						}
	
    	 }	
    	try
			{
				// A failure to read the saved headers is logged and leaves _headers as it was,
				// null on first creation.
				initializeSpecificHeaders();
			} catch (IOException e)
			{
				Log.e(CoreConfig.serviceName, TAG + "onCreate initializeSpecificHeaders - ", e);
			}
    	// Both pools default to 5 threads; getHttpClient uses the same values to size the built-in
    	// client.
    	_defaultPoolLength = a_Parameters.getInt(POOL_LENGTH,5);
    	_longRunningTaskPoolLength = a_Parameters.getInt(LONG_RUNNING_TASK_POOL_LENGTH,5);
      int nbMaxUnsuccessfulAttemps = a_Parameters.getInt(MAX_UNSUCCESSFUL_ATTEMPS,1);
      _defaultRetryPolicy = a_Parameters.getInt(RETRY_POLICY, 1);
      _bForceBasicAuthentication = a_Parameters.getBoolean(FORCE_BASIC_AUTHENTICATION,false);
    // 0 means no explicit limit and becomes MAX_ATTEMPS; larger values are capped, e.g. 500
    // becomes 200, while the default 1 stays 1.
    if(nbMaxUnsuccessfulAttemps == 0) {
    	nbMaxUnsuccessfulAttemps = MAX_ATTEMPS;
    }
    if(nbMaxUnsuccessfulAttemps > MAX_ATTEMPS) {
    	nbMaxUnsuccessfulAttemps = MAX_ATTEMPS;
    }
    _networkShareObject = (NetworkManager.INetworkEventRegister)a_ShareObjects.get("NetworkShareObject");
    _requestRetryManager = new BRequestRetryController(_context, nbMaxUnsuccessfulAttemps, _networkShareObject, _requestManagerShareObject);
    // Core and maximum size are equal, so each pool keeps exactly that many threads and queues the
    // rest; with 5 threads and the 50-slot queue, the 56th request submitted while all are busy is
    // rejected.
    _defaultRequestPool= new ThreadPoolExecutor(_defaultPoolLength,_defaultPoolLength, 30, TimeUnit.SECONDS, _worksDefaultQueue,
      _executionHandler);
    _longRunningTaskRequestPool= new ThreadPoolExecutor(_longRunningTaskPoolLength,_longRunningTaskPoolLength, 30, TimeUnit.SECONDS, _worksLongRunningTaskQueue,
        _executionHandler);
    // Both flags are off unless the parameter is the text true in any letter case; a missing
    // parameter gives false.
    _requestCaresBatteryLevel= Boolean.parseBoolean(a_Parameters.get(STOP_REQUEST_LOW_BATTERY));
    _simSwapManagement = Boolean.parseBoolean(a_Parameters.get(SIM_SWAP));
    _connectionTimeout = a_Parameters.getInt(CONNECTION_TIMEOUT, 60000);
    _longConnectionTimeout = a_Parameters.getInt(LONG_CONNECTION_TIMEOUT,DEFAULT_LONG_CONNECTION_TIMEOUT);
    _phoneStateShareObject = (PhoneStateManager$PhoneStateShareObject) a_ShareObjects.get("PhoneStateShareObject");
    _networkShareObject = (NetworkManager.INetworkEventRegister) a_ShareObjects.get("NetworkShareObject");
    _batteryShareObject = (BatteryExManager.BatteryExShareObject) a_ShareObjects.get("BatteryExShareObject");
    // -1 marks an absent setting, replaced by 70 dip; the pixel value is stored twice as a width
    // and height pair.
    int thumbnailSize = a_Parameters.getInt(THUMBNAIL_SIZE, -1);
    if (thumbnailSize == -1)
    	thumbnailSize= DEFAULT_THUMBNAIL_SIZE_DIP;
    float thumbnailSizeFloat= Utils.dipToPx(_context, thumbnailSize);
    _thumbnailSize = new float[] {thumbnailSizeFloat,thumbnailSizeFloat};
  }

  @Override
  public boolean backGroundRequired()
  {
    return false;
  }

  @Override
  public void onNewCommand(Intent a_Intent)
  {
  }

  @Override
  public void onDestroy()
  {
    if (LOCAL_DEBUG) {Log.i(CoreConfig.serviceName, TAG + "onDestroy");}
    // shutdown lets queued and running requests finish but accepts no new ones; nulling the fields
    // makes myOperationRemoved skip pool removal afterwards.
    if(_defaultRequestPool != null)
    {
  	  _defaultRequestPool.shutdown();
  	  _defaultRequestPool = null;
    }
    if(_longRunningTaskRequestPool != null)
    {
  	  _longRunningTaskRequestPool.shutdown();
  	  _longRunningTaskRequestPool=null;
    }
    
    _requestManagerShareObject = null;
    _requestManagerShareObject = null;
    _phoneStateShareObject = null;
    _batteryShareObject = null;
    _networkShareObject = null;
    // With the retry controller gone, hasOperation reports every operation as absent.
    _requestRetryManager = null;
    _worksDefaultQueue = null;
    _worksLongRunningTaskQueue = null ;
    _executionHandler = null;
    _credentialsShareObject = null;
    _context = null;
    
  }

  @Override
  public List<IDatabaseComponent> getDatabaseComponents()
  {
    if (LOCAL_DEBUG) {Log.i(CoreConfig.serviceName, TAG + "getDatabaseComponents " + this);}

    List<IDatabaseComponent> databaseComponents = new ArrayList<IDatabaseComponent>(1);
    databaseComponents.add(new RequestProvider());

    return databaseComponents;
  }

  @Override
  public ShareObject getShareObject()
  {
    return _requestManagerShareObject;
  }

  private boolean hasOperation(int a_OperationId)
  {
    boolean match = false;
 
    if (LOCAL_DEBUG) {Log.i(CoreConfig.serviceName, TAG + "hasOperation operation ID = " + a_OperationId);}
  
    // Reached after onDestroy, when the retry controller has been released.
    if(_requestRetryManager == null) {
      Log.e(CoreConfig.serviceName, TAG+"hasOperation: RequestRetryManager is null.");
      return false;
    }
    // Side effect: an operation waiting for a retry is dropped from the retry queue and reported
    // as absent, so the caller's new request takes its place.
    if(_requestRetryManager.removeQueue(a_OperationId)) {
    	// the operation was waiting in the retry queue and has been removed from it
    	return false;
    }

    if(LOCAL_DEBUG) dumpOngoingOperations("hasOperation: is contains operationID = " + a_OperationId + " ?");
    // Only runnables in _ongoingOperations count; started connectors are not checked.
    if(_ongoingOperations.indexOfKey(a_OperationId) >= 0)
      match = true;

    if (LOCAL_DEBUG) {Log.i(CoreConfig.serviceName, TAG + "hasOperation return " + match);}

    return match;
  }

  /**
   * This method should be used only for local Service  : be careful each params but request_factory must not be null thus a NPE would be raised
   * @param a_Databaseid 
   * @param a_OperationId
   * @param a_RequestType
   * @param a_RequestMode
   * @param a_StringParams
   * @param a_IntegerParams
   * @param a_LongParams
   * @param a_BundleParam
   * @param nbAttempts
   * @return Uri pointing to the added record
   */
  protected Uri addRequest( String a_RequestFactory, long a_Databaseid,int a_OperationId, int a_RequestType,
    int a_RequestMode,int a_retryPolicy,
    String[ ] a_StringParams, int[ ] a_IntegerParams, long[ ] a_LongParams, Bundle a_BundleParam, int nbAttempts)
  {
	  if (LOCAL_DEBUG) {Log.i(CoreConfig.serviceName, TAG + "addRequest" + " - operationId = " + a_OperationId + " a_RequestFactory " + a_RequestFactory);}
	  // Set when an existing queued request is replaced, which switches the database step from
	  // insert to update.
	  boolean bReplaceInQueue = false;
	  long databaseId = a_Databaseid;
	  // Replace path only when bit 32 is set and the id is queued; if hasOperation instead dropped
	  // a pending retry it returns false, and the checks below decide.
	  if((a_RequestMode & REQUEST_MODE_REPLACE_IN_ENQUEUE) == REQUEST_MODE_REPLACE_IN_ENQUEUE && hasOperation(a_OperationId)) {
		
		  if(CoreConfig.DEBUG) Log.i(CoreConfig.serviceName, TAG+"addRequest - REQUEST_MODE_REPLACE_IN_ENQUEUE a similar operation already exists in queue, so replace it "+a_OperationId);
		  // Any id other than -1 routes the database step below to updateRequest instead of
		  // inserting a new row.
		  databaseId = 0;
		  if(_ongoingOperations == null) {
			  Log.e(CoreConfig.serviceName,TAG+"addRequest - REQUEST_MODE_REPLACE_IN_ENQUEUE empty operation List");
			  return null;
		  } 
		  RequestManager$RunnableRequest toRemove=_ongoingOperations.get(a_OperationId);
		  if(toRemove==null) {
			  Log.e(CoreConfig.serviceName,TAG+"addRequest - REQUEST_MODE_REPLACE_IN_ENQUEUE unbale to remove runnable request");
			  return null;
		  }
		  // Status 1 is set by run() when the connector starts, so a request already executing is
		  // left alone and the new one is refused with null.
		  if(toRemove._request != null && toRemove._request.getStatusCode()==1) {
			  if(LOCAL_DEBUG) Log.i(CoreConfig.serviceName,TAG+"addRequest - request is already processing "+a_OperationId);
			  return null;
		  }
		  // The runnable is removed from the pool it was submitted to, chosen by the class
		  // initialise recorded; ThreadPoolExecutor.remove only takes it out while it still waits
		  // in the queue.
		  if(toRemove._threadPoolClass==THREAD_POOL_CLASS_LONG_RUNNING_TASK) {
			  if(LOCAL_DEBUG) Log.i(CoreConfig.serviceName, TAG + "addRequest - remove previous runnable request for this operation "+a_OperationId);
			  _longRunningTaskRequestPool.remove(toRemove);
		  }
		  else {
			  if(LOCAL_DEBUG) Log.i(CoreConfig.serviceName, TAG + "addRequest - remove previous runnable request for this operation "+a_OperationId);
			  _defaultRequestPool.remove(toRemove);
		  }
		  _ongoingOperations.remove(a_OperationId);
		  //the add request is a replacement of a previous request, therefore we will updated database
		  bReplaceInQueue = true;
		  
	  }
	  else if ((a_RequestMode & REQUEST_MODE_FORCE_ENQUEUE) == 0 || (a_RequestMode & REQUEST_MODE_IGNORE_IF_ENQUEUE) == REQUEST_MODE_IGNORE_IF_ENQUEUE)
	  {
		  // Reached without FORCE_ENQUEUE or with IGNORE_IF_ENQUEUE: mode 0 or mode 5 returns null
		  // for a queued id, while mode 1 skips this check and the new runnable later overwrites
		  // the map entry.
		  if(hasOperation(a_OperationId))
		  {
		      if(CoreConfig.DEBUG) Log.i(CoreConfig.serviceName, TAG + "addRequest - request rejected with operationId = " + a_OperationId);
		    return null;
		  }
	  }

    // Built from the operation id, not from the inserted row, and returned even if initialise
    // fails and nothing is executed.
    Uri requestUri = Uri.withAppendedPath(RequestTables.RequestData.CONTENT_URI, Integer.toString(a_OperationId));
            
    // -1 is what myAddRequest passes for a new request: a row is inserted, and the string, integer
    // and long arrays must hold at least 5, 3 and 2 elements.
    if(databaseId == -1){
      Uri insertedIntoBdd = RequestTools.newRequest(_context, a_RequestFactory, a_OperationId, a_RequestType, a_RequestMode, a_retryPolicy,
    		  
              a_StringParams[0], a_StringParams[1], a_StringParams[2], a_StringParams[3], a_StringParams[4],
              a_IntegerParams[0], a_IntegerParams[1], a_IntegerParams[2],
              a_LongParams[0], a_LongParams[1],
              a_BundleParam);
      if(insertedIntoBdd == null) {
    	  Log.e(CoreConfig.serviceName, TAG + "addRequest - error: failed inserting in database");
    	  return null;
      }
    }
    else {
    	// Other ids only touch the database when replacing; an update that changes no row aborts
    	// the add with null.
    	if(bReplaceInQueue &&RequestTools.updateRequest(_context, a_RequestFactory, a_OperationId, a_RequestType, a_RequestMode, a_retryPolicy, a_StringParams[0], a_StringParams[1], a_StringParams[2]
                , a_StringParams[3], a_StringParams[4], a_IntegerParams[0], a_IntegerParams[1], a_IntegerParams[2],
                a_LongParams[0], a_LongParams[1],
                a_BundleParam)==0) {
    		Log.e(CoreConfig.serviceName, TAG + "addRequest - error: failed updateing in database");
      	  return null;
        }
    }
    
    
    int retryPolicy;
    // NO_RETRY (bit 2) always gives 0; otherwise an explicit policy is kept and -1 falls back to
    // _defaultRetryPolicy. E.g. mode 0 with policy -1 gives the configured default, 1 unless set,
    // and mode 2 with policy 3 gives 0.
    if (a_retryPolicy != RETRY_POLICY_DEFAULT)
    	if ((a_RequestMode & REQUEST_MODE_NO_RETRY) <= 0)
    		retryPolicy = a_retryPolicy;
    	else
    		retryPolicy = 0; 
    else 
    	if ((a_RequestMode & REQUEST_MODE_NO_RETRY) <= 0)
    		retryPolicy=_defaultRetryPolicy; 
    	else 
    		retryPolicy = 0; 

    
    if(LOCAL_DEBUG)Log.i(CoreConfig.serviceName, TAG + "addRequest - retryPolicy = " + retryPolicy);
    TRequestData rd = new TRequestData();
    rd.RequestFactory = a_RequestFactory;
    // Keeps the caller's database id, not the 0 set on the replace path.
    rd.DatabaseId=a_Databaseid;
    rd.OperationId = a_OperationId;
    rd.RequestType = a_RequestType;
    rd.RequestMode = a_RequestMode;
    // Copies only as many values as each array holds; missing fields keep their defaults.
    if(a_StringParams != null) {
      if(a_StringParams.length > 0)
        rd.StringParam1 = a_StringParams[0];
      if(a_StringParams.length > 1)
        rd.StringParam2 = a_StringParams[1];
      if(a_StringParams.length > 2)
        rd.StringParam3 = a_StringParams[2];
      if(a_StringParams.length > 3)
        rd.StringParam4 = a_StringParams[3];
      if(a_StringParams.length > 4)
        rd.StringParam5 = a_StringParams[4];
    }
    if(a_IntegerParams != null) {
      if(a_IntegerParams.length > 0)
        rd.IntegerParam1 = a_IntegerParams[0];
      if(a_IntegerParams.length > 1)
        rd.IntegerParam2 = a_IntegerParams[1];
      if(a_IntegerParams.length > 2)
        rd.IntegerParam3 = a_IntegerParams[2];
    }
    if(a_LongParams != null) {
      if(a_LongParams.length > 0)
        rd.LongParam1 = a_LongParams[0];
      if(a_LongParams.length > 1)
        rd.LongParam2 = a_LongParams[1];
    }
    // Stored as marshalled parcel bytes so the serializable TRequestData can carry it;
    // addRequestFromRequestData reverses this.
    if(a_BundleParam != null) {
      Parcel parcel = Parcel.obtain();
      parcel.writeBundle(a_BundleParam);
      rd.BundleParam = parcel.marshall();
      parcel.recycle();
    }
    
    rd.RetryPolicy=retryPolicy;
   
    RequestManager$RunnableRequest runnableRequest;
    if (LOCAL_DEBUG) {Log.i(CoreConfig.serviceName, TAG + "addRequest - b4 RunnableRequest");}
    runnableRequest = new RequestManager$RunnableRequest(this,_requestManagerShareObject, rd, nbAttempts);
    // Registered before initialise and execution so hasOperation and myOperationRemoved see the
    // operation as soon as it is queued; if initialise fails the entry stays but nothing is
    // submitted.
    synchronized (_ongoingOperations)
    {
      dumpOngoingOperations("addRequest: will add operationID = " + a_OperationId);
      _ongoingOperations.put(a_OperationId, runnableRequest);
      dumpOngoingOperations("addRequest: operationID = " + a_OperationId + " added");
    }
 
    // The pool depends on the connector's thread pool class, known only after initialise.
    if(runnableRequest.initialise())
    {
	    if (runnableRequest._threadPoolClass==THREAD_POOL_CLASS_LONG_RUNNING_TASK)
	    {
	    	if (LOCAL_DEBUG)  Log.i(CoreConfig.serviceName, TAG + "addRequest - request added to the long tasks request thread pool: " +  a_OperationId );
	    	// A rejection here calls _executionHandler on this thread, which ends the operation
	    	// and may queue it for retry.
	    	_longRunningTaskRequestPool.execute(runnableRequest);
	    }
	    else
	    {
	    	if (LOCAL_DEBUG)  Log.i(CoreConfig.serviceName, TAG + "addRequest - request added to the default request thread pool: " +  a_OperationId );
	    	_defaultRequestPool.execute(runnableRequest);
	    }
    }
    
    return requestUri;
  }
  
  /**
   * True when the retry controller accepts the handle or when there is no controller; false for a
   * null handle or a refusal.
   */
  final  boolean  addRetryOperation(RequestManager.TRequestHandle a_OperationData, int a_ErrorCode) {
    if(a_OperationData != null)
    {
      if(_requestRetryManager == null || _requestRetryManager.addQueue(a_OperationData, a_ErrorCode))
      {
        if(CoreConfig.DEBUG) Log.i(CoreConfig.serviceName, TAG + "operationEnded operation ID = " + a_OperationData._operationId + " added to the retry manager");
        return true;
      }
      else if(LOCAL_DEBUG)
      {
      	Log.i(CoreConfig.serviceName, TAG + "addRetryOperation: operation id = " + a_OperationData._operationId + " was not added to retry manager");
      }
    }
    else
      Log.e(CoreConfig.serviceName, TAG + "addRetryOperation: operation null");
	  return false;
  }
  
  final boolean myOperationEnded(int a_OperationId, int a_ErrorCode)
  {
    if (LOCAL_DEBUG) {Log.i(CoreConfig.serviceName, TAG + "myOperationEnded" + " - operationId = " + a_OperationId + " - errorCode = " + a_ErrorCode);}
    boolean operationRetriedLater = false;
    // Fetched before removal, because myOperationRemoved drops the entry that holds the retry
    // handle.
    RequestManager$RunnableRequest runnableRequest = _ongoingOperations.get(a_OperationId);

    // Clean-up happens whatever the error code: the runnable leaves its pool and the map, and a
    // started connector is cancelled and unregistered.
    myOperationRemoved(a_OperationId);
   
    cancelConnector(a_OperationId);
    connectorRemoved(a_OperationId);

    
    // An unknown id, e.g. one already ended, is never retried.
    if(runnableRequest == null) 
    {
      if (LOCAL_DEBUG) {Log.w(CoreConfig.serviceName, TAG + "myOperationEnded - No RunnableRequest for operationId = " + a_OperationId);}
      return false;
    }
    
    RequestManager.TRequestHandle operationData = runnableRequest.getHandle();
    
    // Only errors 20, 26 and 503 are retried; e.g. 401 or 500 end the operation for good and
    // return false.
    switch(a_ErrorCode){
      case ERROR_COMMUNICATION:
      case ERROR_COMMUNICATION_RETRY:
      case ERROR_SERVER_UNAVAILABLE:
        dumpOngoingOperations("myOperationEnded: error, get operationID = " + a_OperationId);
        operationRetriedLater = addRetryOperation(operationData, a_ErrorCode);
        break;
      
    }
    return operationRetriedLater;
  }
  
  final void myOperationRemoved(int a_OperationId) {
	  if (LOCAL_DEBUG){
		   Log.i(CoreConfig.serviceName, TAG + "myOperationRemoved");
	   }
	  dumpOngoingOperations("myOperationRemoved: will remove operationID = " + a_OperationId);

	  RequestManager$RunnableRequest runnableRequest = _ongoingOperations.get(a_OperationId);
	  // Pool removal only affects a runnable still waiting in the queue; one already running
	  // continues until its connector is cancelled.
	  if (runnableRequest!=null && runnableRequest._threadPoolClass==THREAD_POOL_CLASS_LONG_RUNNING_TASK&&_longRunningTaskRequestPool!=null)
	  {
		  if(LOCAL_DEBUG)
			  Log.i(CoreConfig.serviceName, TAG + 
					  "myOperationRemoved - remove request from long running task thread pool: " 
					  +  a_OperationId);
		  _longRunningTaskRequestPool.remove(_ongoingOperations.
  			   get(a_OperationId));
	  }
	  else if  (runnableRequest!=null && runnableRequest._threadPoolClass==THREAD_POOL_CLASS_DEFAULT
			  &&_defaultRequestPool!=null)
	  {
		  if (LOCAL_DEBUG)
			  Log.i(CoreConfig.serviceName, TAG + 
					  "myOperationRemoved - remove request from default thread pool: "
					  +  a_OperationId);
		  _defaultRequestPool.remove(_ongoingOperations.get(a_OperationId));
	  }
	  /**
	   * Remove the operation
	   */
	  synchronized (_ongoingOperations)
	  {
		  // Removed under the same lock addRequest uses when inserting.
		  _ongoingOperations.remove(a_OperationId);
	  }
	  
	  
	  dumpOngoingOperations("myOperationRemoved: operationID = " + a_OperationId + " removed");
  }
  /**
   * Checks run in a fixed order and the first failure wins: a swapped SIM (only with SimSwap
   * enabled) gives 31, a bad battery (only with StopRequestLowBattery) gives 32, no connectivity
   * gives 33. Each check is skipped when its share object is missing, so with none registered this
   * returns NO_ERROR.
   */
  public int canLaunchRequest()
  {
    if (LOCAL_DEBUG) {Log.i(CoreConfig.serviceName, TAG + "canLaunchRequest");}
    if(_simSwapManagement && _phoneStateShareObject != null && _phoneStateShareObject.getSimSwapped())
    {
      if(CoreConfig.DEBUG)
        Log.w(CoreConfig.serviceName, TAG + "canLaunchRequest - SIM has been swapped");
      return ERROR_SIM_SWAP_FORBIDDEN;
    }
    
    if(_requestCaresBatteryLevel  && _batteryShareObject != null && _batteryShareObject.isBatteryLevelBad())
    {
      if(CoreConfig.DEBUG)
        Log.w(CoreConfig.serviceName, TAG + "canLaunchRequest - Battery level is too low");
      return ERROR_LOW_BATTERY;
    }
    if (_phoneStateShareObject != null && !_phoneStateShareObject.isConnected())
    {
    	if (CoreConfig.DEBUG)
    	{
        Log.w(CoreConfig.serviceName, TAG + "canLaunchRequest - No Connectivity");
    	}
    	return ERROR_NETWORK_UNAVAILABLE;
    }
   
    return NO_ERROR;
  }

  final void myResetAuthenticatorCookie()
  {
    // Exceptions from the credential store are logged, not thrown.
    try {
      if(_credentialsShareObject != null) {
        if(!_credentialsShareObject.clearCredentials())
          Log.e(CoreConfig.serviceName, TAG + "myResetAuthenticatorCookie: resetCookie FAILED");
      }
      else
        Log.e(CoreConfig.serviceName, TAG + "myResetAuthenticatorCookie: _authenticatorCookie NULL");
    }catch(Exception e)
    {
      Log.e(CoreConfig.serviceName, TAG + "myResetAuthenticatorCookie: Exception ", e);
    }
  }

  final Uri myAddRequest(Intent a_Intent)
  {
    if(a_Intent == null)
    {
      Log.e(CoreConfig.serviceName, TAG + "myAddRequest() a_Intent null");
      return null;
    }
    
    // Two intent forms: one carrying a serialized TRequestData under _request_data, re-added with
    // its stored database id and always answered with null, and one built from individual extras.
    Serializable serialToAdd = a_Intent.getSerializableExtra("_request_data");
    if(serialToAdd != null && serialToAdd instanceof TRequestData) {
    	
    	if(LOCAL_DEBUG)Log.i(CoreConfig.serviceName, TAG + "myAddRequest() " );
    	int nbAttempts = a_Intent.getIntExtra("_retried",0);
    	addRequestFromRequestData((TRequestData)serialToAdd, nbAttempts);
    	return null;
    	
    } else {
    	
    	// Missing extras default to 0 and missing strings stay null; the arrays are sized to the
    	// 5, 3 and 2 entries addRequest indexes.
    	int operationId = a_Intent.getIntExtra("_operation_id",0);
    	String requestFactory = a_Intent.getStringExtra("_request_factory");
    int requestType = a_Intent.getIntExtra("_request_type", 0);
    int requestMode = a_Intent.getIntExtra("_request_mode", 0);
    int retryPolicy =  a_Intent.getIntExtra("_retry_policy", 0);
    
    String[] stringParams = new String[5];
    stringParams[0] = a_Intent.getStringExtra("_string_param1");
    stringParams[1] = a_Intent.getStringExtra("_string_param2");
    stringParams[2] = a_Intent.getStringExtra("_string_param3");
    stringParams[3] = a_Intent.getStringExtra("_string_param4");
    stringParams[4] = a_Intent.getStringExtra("_string_param5");
    
    int[] intParams = new int[3];
    intParams[0] = a_Intent.getIntExtra("_integer_param1", 0);
    intParams[1] = a_Intent.getIntExtra("_integer_param2", 0);
    intParams[2] = a_Intent.getIntExtra("_integer_param3", 0);
    
    long[] longParams = new long[2];
    longParams[0] = a_Intent.getLongExtra("_long_param1", 0);
    longParams[1] = a_Intent.getLongExtra("_long_param2", 0);

    if(LOCAL_DEBUG)Log.i(CoreConfig.serviceName, TAG + "myAddRequest() OPERATION_ID = "  + operationId + "REQUEST_FACTORY = " +requestFactory + " REQUEST_TYPE = "+ requestType + " REQUEST_MODE = " + requestMode
        + "RETRY_POLICY = " + retryPolicy 
        + " STRING_PARAM1 = " + stringParams[0]
        + " STRING_PARAM2 = " + stringParams[1] + "STRING_PARAM3 = " + stringParams[2] + " STRING_PARAM4 = " + stringParams[3] + " STRING_PARAM5 = " + stringParams[4]
        + " INTEGER_PARAM1 = " + intParams[0]  + " INTEGER_PARAM2 = " + intParams[1] + " INTEGER_PARAM3 = " + intParams[2]
        + " LONG_PARAM1 = " + longParams[0] + " LONG_PARAM2 = " + longParams[1]);

    Bundle bundleParam = a_Intent.getBundleExtra("_bundle_param");

    // Attempts so far, 0 for a first submission; carried into the retry handle.
    int nbAttempts = a_Intent.getIntExtra( "_retried", 0); 
    if(LOCAL_DEBUG)Log.i(CoreConfig.serviceName, TAG + "myAddRequest() RETRIED = "  + nbAttempts);
    // -1 as database id makes addRequest insert a new row.
    return addRequest(requestFactory, -1, operationId, requestType, requestMode, retryPolicy,stringParams, intParams, longParams,  bundleParam, nbAttempts);
    }
  }
  /**
   * Add a request to the queue from its request data
   * @param data
   * @param a_retryCount
   */
  private void addRequestFromRequestData(TRequestData data,int a_retryCount){
	
	  if(LOCAL_DEBUG)Log.i(CoreConfig.serviceName, TAG + "addRequestFromRequestData() RETRIED = "  + a_retryCount);
    
      String[] stringParams = new String[5];
	  stringParams[0] = data.StringParam1;
	  stringParams[1] = data.StringParam2;
	  stringParams[2] = data.StringParam3;
	  stringParams[3] = data.StringParam4;
	  stringParams[4] = data.StringParam5;
	    
	    if(LOCAL_DEBUG)Log.i(CoreConfig.serviceName, TAG + "addRequestFromRequestData() STRING_PARAMS = " + Arrays.toString(stringParams));
	    
	    int[] intParams = new int[3];
	    intParams[0] = data.IntegerParam1;
	    intParams[1] = data.IntegerParam2;
	    intParams[2] = data.IntegerParam3;
	    
	    if(LOCAL_DEBUG)Log.i(CoreConfig.serviceName, TAG + "addRequestFromRequestData() INTEGER_PARAMS = " + Arrays.toString(intParams));
	    
	    long[] longParams = new long[2];
	    longParams[0] = data.LongParam1;
	    longParams[1] = data.LongParam2;

	    if(LOCAL_DEBUG)Log.i(CoreConfig.serviceName, TAG + "addRequestFromRequestData() LONG_PARAMS = " + Arrays.toString(longParams));

	    // Rebuilds the bundle from the bytes marshalled in addRequest; the data position must be
	    // reset to 0 before reading.
	    byte[] bundleBuf = data.BundleParam;
	    Bundle bd = null;
	    if(bundleBuf != null)
	    {
	    	 Parcel p = Parcel.obtain();
	    	 p.setDataSize(bundleBuf.length);
	         p.unmarshall(bundleBuf, 0, bundleBuf.length);
	         p.setDataPosition(0);
	         bd = new Bundle();
	         bd.readFromParcel(p);
	    }
	    // The stored database id decides the database step: -1 inserts a row, any other id writes
	    // only on replacement.
	    addRequest(data.RequestFactory,data.DatabaseId, data.OperationId, data.RequestType, data.RequestMode, data.RetryPolicy,
	    		stringParams,intParams,longParams,bd,a_retryCount);
	    return;
  }
  
  
/**
 * 
 * @param a_CommandIntent Intent containing the target operation to delete
 * Remove the operation from storage if it was not deleted yet
 */
  final void myDeleteRequest(Intent a_CommandIntent)
  {
	  if(a_CommandIntent!=null)
	  {
		  // Only a database deletion of at least one row triggers the in-memory clean-up below,
		  // which reads the id again with default 0.
		  int operationId=a_CommandIntent.getIntExtra("_operation_id",-1);
		  if(RequestTools.deleteRequest(_context, operationId,true)>0) {
			  int a_OperationId = a_CommandIntent.getIntExtra("_operation_id",0);
		    if(LOCAL_DEBUG)Log.i(CoreConfig.serviceName,TAG+"myDeleteRequest() OperationId = "+a_OperationId);
		    // Same clean-up order as myOperationEnded, without any retry.
		    myOperationRemoved(a_OperationId);
		    cancelConnector(a_OperationId);
		    connectorRemoved(a_OperationId);	        
		    
		  }
	  }
	  else {
	    Log.e(CoreConfig.serviceName,TAG+"myDeleteRequest() a_Intent null");
	  }
	  return;
  }

  final void myCancelRequest(Intent a_CommandIntent)
  {
	  if(a_CommandIntent!=null)
	  {
	    int a_OperationId = a_CommandIntent.getIntExtra("_operation_id",0);
	    long a_TransferSize = a_CommandIntent.getLongExtra("_transfer_size", 0);
	    // The connector is cancelled only when the stored request was suspended; the operation and
	    // connector entries stay in their maps.
	    if(RequestTools.suspendRequest(_context, a_OperationId,a_TransferSize)>0) {
	      if(LOCAL_DEBUG)Log.i(CoreConfig.serviceName,TAG+"myCancelRequest() OperationId = "+a_OperationId);
	      cancelConnector(a_OperationId);
	    }
	  }
	  else
	  {
	    Log.e(CoreConfig.serviceName, TAG + "myCancelRequest() a_Intent null");
	  }
	  return;
  }

  private void cancelConnector(int a_OperationId)
  {
    if (LOCAL_DEBUG) {Log.i(CoreConfig.serviceName, TAG + "cancelConnector() OperationId = " + a_OperationId);}
    // An operation that has not started yet has no connector, so for it this only logs an error.
    BAbstractRequestConnector request = getRequestConnector(a_OperationId);
    if(request != null)
    {
      request.cancel();
    }
    else
    {
      Log.e(CoreConfig.serviceName, TAG + "cancelConnector() connector null");
    }
    return;
  }

  /**
   * Returns null for ids whose runnable has not started or whose connector was already removed.
   */
  private BAbstractRequestConnector getRequestConnector(int a_OperationId)
  {
    BAbstractRequestConnector result = null;
    BAbstractRequestConnector connector = null;
    dumpOngoingConnectors("getRequestConnector: get connector for operationID = " + a_OperationId);
    connector =_ongoingConnectors.get(a_OperationId);
    if(connector != null)
    {
      result = connector;
    }
    return result;
  }

  private void connectorRemoved(int a_OperationId)
  {
    // Locked because run() inserts into this map from pool threads.
    synchronized (_ongoingConnectors)
    {
      dumpOngoingConnectors("connectorRemoved: will remove operationID = " + a_OperationId);
      _ongoingConnectors.remove(a_OperationId);
      dumpOngoingConnectors("connectorRemoved: operationID = " + a_OperationId + " removed");
    }
  }

  private void dumpOngoingOperations(String a_Message)
  {
    // Logs every queued operation id under the map lock; off while LOCAL_DUMP_DEBUG is false.
    if(LOCAL_DUMP_DEBUG)
    {
      synchronized (_ongoingOperations)
      {
        Log.i(CoreConfig.serviceName, TAG + "DUMP " + a_Message);
        for(int idx = 0; idx < _ongoingOperations.size(); idx++)
        {
          int key = _ongoingOperations.keyAt(idx);
          Log.i(CoreConfig.serviceName, TAG + "DUMP key = " + key);
        }
      }
    }
  }

  final void dumpOngoingConnectors(String a_Message)
  {
    // Guarded by LOCAL_DEBUG, which is always false, so nothing is logged.
    if(LOCAL_DEBUG)
    {
      synchronized (_ongoingConnectors)
      {
        Log.i(CoreConfig.serviceName, TAG + "DUMP " + a_Message);
        for(int idx = 0; idx < _ongoingOperations.size(); idx++)
        {
          int key = _ongoingOperations.keyAt(idx);
          Log.i(CoreConfig.serviceName, TAG + "DUMP key = " + key);
        }
      }
    }
  }
  /**
   * Load the SpecificHeaders 
   * @throws IOException
   */
  private void initializeSpecificHeaders() throws IOException
	{
		File config= _context.getFileStreamPath(FILENAME_SPECIFIC_HEADERS);
    	// Nothing is read when the file does not exist, leaving _headers null until setHeaders is
    	// called.
    	if (config !=null && config.exists()) 
    	{
			ObjectInputStream objectInput=null;
    		FileInputStream file = null;
			try
			{
				file = _context.openFileInput(FILENAME_SPECIFIC_HEADERS);
				objectInput = new ObjectInputStream(file);
				// An object that cannot be loaded or cast leaves _headers unchanged; other I/O
				// errors propagate to onCreate.
				_headers=(Map<String,String>)objectInput.readObject();
			}
			catch (ClassNotFoundException e)//Don't do anything as we won't be able to cast
			{ }
			catch (ClassCastException ex)//consume, as nothing can do
			{ } 
			finally
			{
				// Both streams are closed on every path; a close failure propagates as
				// IOException.
				if( objectInput!=null) objectInput.close();
				if( file!=null) file.close();
			}
		}
	}
  
  /**save headers to file**/
  final void saveSpecificHeaders()
  {
	  ObjectOutputStream objectOutput=null;
	  FileOutputStream file =null;
	  try
	  {
		  File config= _context.getFileStreamPath(FILENAME_SPECIFIC_HEADERS);
		  if (config !=null)
		  {
			  if (!config.exists())
				  config.createNewFile();
			  // MODE_PRIVATE truncates the file, so each save replaces the previously stored map.
			  file =_context.openFileOutput(FILENAME_SPECIFIC_HEADERS, Context.MODE_PRIVATE);
			  objectOutput = new ObjectOutputStream(file);
			  // A null map is written as an empty HashMap so the next load still reads a Map.
			  if (_headers !=null)
				  objectOutput.writeObject(_headers);
			  else
				  objectOutput.writeObject(new HashMap<String,String>());
			  // If writing throws, the finally block still closes the object stream; closing it
			  // again after success has no effect.
			  objectOutput.close();
			  if (LOCAL_DEBUG) Log.i(CoreConfig.serviceName, TAG + "saveSpecificHeaders - COMMAND_SET_HTTP_HEADERS have been correctly saved");
		  }
	  }
	  catch(FileNotFoundException fileNotFound)
	  {
		  Log.e(CoreConfig.serviceName, TAG + "saveSpecificHeaders - COMMAND_SET_HTTP_HEADERS file specificsyncheaders not found: ",fileNotFound);
	  } 
	  catch(IOException ioException)
	  {
		  Log.e(CoreConfig.serviceName, TAG + "saveSpecificHeaders - COMMAND_SET_HTTP_HEADERS An IOException occured when saving map: ",ioException);
	  } 
	  finally
	  {
		  try
		  {
			  if(objectOutput!=null)
				  objectOutput.close();
		  }
		  catch (IOException ex) 
		  {
			  Log.e(CoreConfig.serviceName, TAG + "onNewCommand", ex);
		  }
	  }
  }

  /** A running request: its operation id, retry policy and the attempts made so far. */
  public static class TRequestHandle {
    final RequestManager _requestManager;
    /**
     * Id under which the request is tracked in both maps and in the returned URI.
     */
    public int _operationId;
    public int _retryPolicy;
    /**
     * Attempts counted before this run, passed through from the _retried intent extra.
     */
    public int _nbAttempts;

    public TRequestHandle(RequestManager a_RequestManager, int a_OperationId, int a_RetryPolicy, int a_NbAttempts) {
      _requestManager = a_RequestManager;
      _operationId = a_OperationId;
      _retryPolicy = a_RetryPolicy;
      _nbAttempts = a_NbAttempts;
    }
  }

  /**
   * Logs a request the pools refuse, ends its operation and offers it to the retry controller,
   * which resubmits it on the next network event when its policy allows.
   */
  static class RejectedExecutionHandelerImpl implements RejectedExecutionHandler {
    final RequestManager _requestManager;

    RejectedExecutionHandelerImpl(RequestManager a_RequestManager) {
      _requestManager = a_RequestManager;
    }

    @Override
    public void rejectedExecution(Runnable a_Runnable, ThreadPoolExecutor a_Executor) {
      Log.e(CoreConfig.serviceName, TAG + "request rejected: " + a_Runnable);
      // A rejected runnable never ran but is already in _ongoingOperations, so myOperationEnded
      // removes it and, error 20 being retryable, offers its handle to the retry controller.
      if (a_Runnable instanceof RequestManager$RunnableRequest)
        _requestManager.myOperationEnded(((RequestManager$RunnableRequest) a_Runnable).getHandle()._operationId, ERROR_COMMUNICATION);
    }
  }
}
