package com.vallevel.service.request;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.request.RequestManager$RequestManagerShareObject;
import com.vallevel.service.request.RequestTables.RequestData;
import com.vallevel.service.request.connector.IResponse;
import com.vallevel.service.request.connector.RequestResponse;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Base class of the request helpers.
 */
public abstract class BAbstractRequestHelper {

	/**
	  * ResultReceiver:	
	  *
	  */
	@SuppressLint("ParcelCreator")
	public class MyResultReceiver extends ResultReceiver{

		/**
		 * Instantiates a new result receiver.
		 *
		 * @param a_Handler the handler
		 */
		public MyResultReceiver(Handler a_Handler) {
			super(a_Handler);
		}
		
		/* (non-Javadoc)
		 * @see android.os.ResultReceiver#onReceiveResult(int, android.os.Bundle)
		 */
		@Override
		protected void onReceiveResult(int a_ResultCode, Bundle a_Data) {
			if(LOCAL_DEBUG)Log.v(CoreConfig.serviceName, TAG + "onReceiveResult - a_ResultCode = " + a_ResultCode);
			switch (a_ResultCode) {
			case 1:
				// Only code 1 carries a response, and it is delivered only when both the bundle
				// and _receiver are set. Other codes are ignored.
				if(a_Data != null && _receiver != null)_receiver.onResponseReceived((IResponse)a_Data.getSerializable("PARAM_RESULT_REQUEST_RESPONSE_param"));
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * RequestObserver:<br>
	 * when a request is added, this observer checks when this request has been executed.<br>
	 * on change, reads the result of the request and notifies it. <br>
	 * if the request is neither persistable nor suspendable, removes the request (clean db).
	 */
	class RequestObserver extends ContentObserver
	{
		private final String TAG = "RequestObserver - ";
		
		protected Uri _uri;
	
		/**
		 * creates a new RequestObserver
		 * @param a_Uri
		 */
		RequestObserver( Uri a_Uri)
		{
			// Uses the helper's _handler, so onChange runs on the thread whose Looper that handler
			// uses.
			super( _handler );
			if(LOCAL_DEBUG) Log.v(CoreConfig.serviceName, TAG + "RequestObserver() - registerContentObserver on URI = " + a_Uri);

			_uri = a_Uri;
			// notifyForDescendants is true, so changes on uris below _uri also call onChange. The
			// observer is live before setObserver adds it to _observerList.
			_context.getContentResolver().registerContentObserver(_uri, true, this);
			
		}
		
		public boolean isObserve( Uri a_Uri )
		{
			// Uri.compareTo compares the full string forms, so only an exact uri match counts.
			if (_uri.compareTo(a_Uri) == 0)
			{
				if(LOCAL_DEBUG) Log.v(CoreConfig.serviceName, TAG + "isObserve() - uri = " + _uri + " is observed.");
				return true;
			}
			if(LOCAL_DEBUG) Log.v(CoreConfig.serviceName, TAG + "isObserve() - uri = " + _uri + " is not observed.");
			return false;
		}
		
		/** @see android.database.ContentObserver#onChange(boolean) */
		public void onChange(boolean a_bSelfChange )
		{
			try
			{
				// The observed uri ends with the operation id, as setObserver builds it. A
				// non-numeric segment goes to the NumberFormatException handler, and the observer
				// then stays registered and listed.
				int operationId = Integer.valueOf(_uri.getLastPathSegment());
				// If the cursor can't be read, these defaults (status -1, retried 0) lead to the
				// observer being unregistered and removed below.
				int status = -1;
				int retried = 0;
				
				try
				{
					Cursor _requestResultCursor = null;
					_requestResultCursor = RequestTools.getRequest( _context, operationId);
					if ( _requestResultCursor != null )
					{
						try
						{
							RequestResponse requestResultR01 = new RequestResponse();
							
							if(_requestResultCursor.moveToFirst()){
								// Columns are read by position: 2 type, 3 mode, 15 status, 16
								// response value, 17 error type and 19 retried. They must match
								// the column order that RequestTools.getRequest returns.
								int requestType = _requestResultCursor.getInt(2);
								int requestMode = _requestResultCursor.getInt(3);
								if(LOCAL_DEBUG) Log.v(CoreConfig.serviceName, TAG + "RequestObserver.onChange() MODE = " + requestMode);

								requestResultR01.setRequestType(requestType);				
								
								status = _requestResultCursor.getInt(15);
								requestResultR01.setStatus(status);
								
								String response_value = _requestResultCursor.getString(16);
								requestResultR01.setResponseValue(response_value);
								
								int errorType = _requestResultCursor.getInt(17);
								requestResultR01.setErrorType(errorType);
								
								//if we requeue the request, we don't remove it!
								retried = _requestResultCursor.getInt(19);

								// The storage bits apply only when the request was not retried.
								// Mode 24 has both bits set and is logged as persistable. Only a
								// mode with neither bit 8 nor bit 16 deletes the row.
								if(retried==0){
									//manage the storage of the request.
									if((requestMode & 8) == 8){
										//persistable => don't remove
										if(CoreConfig.DEBUG)Log.v(CoreConfig.serviceName, TAG + "RequestObserver.onChange() - NOT removing uri = " + _uri + " because the request is persistable.");
									} 
									else if ((requestMode & 16) == 16){
										//suspendable => don't remove
										if(CoreConfig.DEBUG)Log.v(CoreConfig.serviceName, TAG + "RequestObserver.onChange() - NOT removing uri = " + _uri + " because the request is suspendable.");
									}
									else{ //non persistable and non suspendable
										if(LOCAL_DEBUG)Log.v(CoreConfig.serviceName, TAG + "RequestObserver.onChange() - request not persistable nor suspendable => deleting request for uri = " + _uri);
										RequestTools.deleteRequest(_context, _uri);
									}
								}else{
									if(CoreConfig.DEBUG)Log.v(CoreConfig.serviceName, TAG + "RequestObserver.onChange() - RETRIED so not removing uri = " + _uri);
								}
								
								// With no share object the response goes through _resultReceiver
								// as code 1. With a share object, _receiver is called directly
								// from onChange.
								if(_requestManagerShareObject == null){
									if(_resultReceiver != null){ //if no resultReceiverObserver, nobody wants to be notified
										if(CoreConfig.DEBUG) Log.w(CoreConfig.serviceName, TAG + "onChange no _receiver");
										Bundle resultData = new Bundle();
										resultData.putSerializable("PARAM_RESULT_REQUEST_RESPONSE_param", requestResultR01);
										// The code 1 and the bundle key must match the case and
										// key read in onReceiveResult.
										_resultReceiver.send(1, resultData);
									}else{
										Log.w(CoreConfig.serviceName, TAG + "onChange no _resultReceiver");
									}
								}else{
									if(_receiver != null){  //if no _receiver, nobody wants to be notified
										_receiver.onResponseReceived(requestResultR01);
									}else{
										Log.w(CoreConfig.serviceName, TAG + "onChange no _receiver");
									}
								}
								
							} else Log.e(CoreConfig.serviceName, TAG + "onChange error: no response");
						} catch (Throwable coucou)
						{
							Log.e(CoreConfig.serviceName, TAG + "onChange Throwable", coucou);
						} finally
						{
							if (_requestResultCursor != null)
							{
								_requestResultCursor.close();
							}
						}
					} else Log.e(CoreConfig.serviceName, TAG + "onChange error: cursor null on query uri = " + _uri);
				} catch (Exception ex)
				{
					Log.e(CoreConfig.serviceName, TAG + "onChange - uri = " + _uri, ex);
				}
				
				//status 2: the observer is kept
				if(status!=2){
					//if we requeue the request, we don't unregister observers!
					if(retried !=1){
						unregisterContentObserver();
						unregisterReceiver(operationId);
					}
				
					// The observer leaves the list on any status other than 2, even when retried
					// is 1 kept it registered with the content resolver.
					synchronized (_observerList)
					{
						_observerList.remove(this);
					}
				}
				
			} catch (NumberFormatException e)
			{
				Log.e(CoreConfig.serviceName, TAG + "RequestObserver.onChange() for uri = " + _uri+ ": can not convert to int.");
			}
		}
		
		private void unregisterContentObserver(){
			if(LOCAL_DEBUG) Log.v(CoreConfig.serviceName, TAG + "RequestObserver.unregisterContentObserver() - unregister from change on uri = " + _uri);
			_context.getContentResolver().unregisterContentObserver(this);
		}
	}
	
	public class ReceiverObserver extends BroadcastReceiver{
		private final String TAG = "ReceiverObserver - ";

		protected int _operationId;

		protected boolean  _bIsRegistered;

		/**
		 *  creates a new ReceiverObserver
		 *  
		 *  @param a_OperationId the request uid
		 */
		private ReceiverObserver( int a_OperationId)
		{
			if(LOCAL_DEBUG) Log.v(CoreConfig.serviceName, TAG + "RequestObserver() - registerContentObserver on OperationId = " + a_OperationId);

			_operationId = a_OperationId;
			register();
			
			if(LOCAL_DEBUG) Log.v(CoreConfig.serviceName, TAG + "RequestObserver" );
		}
		
		/**
		 * This only sets _bIsRegistered; no Context.registerReceiver call is made here.
		 */
		private void register() {
			if(!_bIsRegistered) {
				// Mark registered
				_bIsRegistered = true;
			}
			else Log.e(CoreConfig.serviceName, TAG + "register() - already registered!");
			
		}
		
		/**
		 * Context.unregisterReceiver is called only while the flag is set. A second call just
		 * logs.
		 */
		public void unregister(){
			if(_bIsRegistered) {
				_context.unregisterReceiver(this);
				_bIsRegistered = false;
			}
			else Log.e(CoreConfig.serviceName, TAG + "register() - not registered!");
		}
		
		public boolean isObserve( int a_OperationId)
		{
			if(LOCAL_DEBUG) Log.v(CoreConfig.serviceName, TAG + "isObserve() - compare observed _operationId ="  + _operationId + " with new a_OperationId=" + a_OperationId);
			if (_operationId == a_OperationId)
			{
				if(LOCAL_DEBUG) Log.v(CoreConfig.serviceName, TAG + "isObserve() - a_OperationId = " + _operationId + " is observed.");
				return true;
			}
			if(CoreConfig.DEBUG) Log.v(CoreConfig.serviceName, TAG + "isObserve() - a_OperationId = " + _operationId + " is not observed.");
			return false;
		}

		/* (non-Javadoc)
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public void onReceive(Context a_Context, Intent a_Intent) {
			String action = a_Intent.getAction();
			// operationId is 0 when the extra is absent. The receiver only logs what it got.
			int operationId = a_Intent.getIntExtra("operationId", 0);
			if(LOCAL_DEBUG) Log.v(CoreConfig.serviceName, TAG + "a_Intent.getAction() ="  + action + " operationId " + operationId);
			
		}
	};
	
	static final boolean LOCAL_DEBUG = RequestManager.LOCAL_DEBUG;
	
	
	/** receiver of the responses and tables of observers */
	protected IResponseReceiver _receiver;
	protected ArrayList< RequestObserver> _observerList;
	protected ArrayList< ReceiverObserver> _receiverList;

	/** context */
	protected Context _context;

	
	/** Tag of the class */
	private static final String TAG = "BAbstractRequestHelper - " + " - ";

	public static final int RECEIVER_RESULT_INSERT_REQUEST = 1;
	public static final int RECEIVER_RESULT_CANCEL_REQUEST = 2;
	public static final int RECEIVER_RESULT_DELETE_REQUEST = 2;

	/** content observer handler */
	protected Handler _handler;

	protected RequestManager$RequestManagerShareObject _requestManagerShareObject = null;

	MyResultReceiver _resultReceiver;
	
	/**
	 * creates a new BAbstractRequestHelper
	 */
	public BAbstractRequestHelper( Context a_Context, RequestManager$RequestManagerShareObject a_RequestManagerShareObject, IResponseReceiver a_receiver)
	{
		_context = a_Context;
		_receiver = a_receiver;

		_observerList = new ArrayList< RequestObserver>();
		_receiverList = new ArrayList< ReceiverObserver>();

		// A Handler built with no argument takes the Looper of the current thread, so the helper
		// must be created on a thread that has one.
		_handler = new Handler();

		_requestManagerShareObject = a_RequestManagerShareObject;
		
		if(_requestManagerShareObject == null){//no share object: the responses go through the result receiver
			_resultReceiver = new MyResultReceiver(new Handler());
		}
	}
	
	/**
	 * creates a new BAbstractRequestHelper
	 */
	public BAbstractRequestHelper( Context a_Context, IResponseReceiver a_receiver)
	{
		_context = a_Context;
		_receiver = a_receiver;

		_observerList = new ArrayList< RequestObserver>();
		_receiverList = new ArrayList< ReceiverObserver>();

		_handler = new Handler();
		
		_requestManagerShareObject = null;
		
		_resultReceiver = new MyResultReceiver(new Handler());
	}

	/**
	 * Only the first receiver with this id is unregistered and removed.
	 */
	public void unregisterReceiver( int a_OperationId )
	{
		synchronized (_receiverList)
		{
			Iterator< ReceiverObserver> a_Iterator = _receiverList.iterator();
			while( a_Iterator.hasNext())
			{
				ReceiverObserver observer = a_Iterator.next(); 
				if (observer._operationId == a_OperationId)
				{
					observer.unregister();
					a_Iterator.remove();
					if(LOCAL_DEBUG) Log.v(CoreConfig.serviceName, TAG + "remove and unregisterReceiver " + a_OperationId );
					break;
				}
			}
		}
	}

	/** 
	 * compute the request id from the request type and the params
	 * 
	 * @param a_RequestType
	 * @param a_Params
	 * 
	 * @return operation uid
	 */
	protected int getOperationId( int a_RequestType, String[] a_Params)
	{
		// The id is built from the text of the type and params. For type 5 with params {"a", null,
		// "b"} the text is "5;a;;b". A null param adds nothing, so {"a", null} and {"a", ""} give
		// the same id, and null and empty params both give "5".
		StringBuilder _uid = new StringBuilder();
		_uid.append( a_RequestType);
		
		if (a_Params != null)
		{
			for ( int i=0; i<a_Params.length; i++)
			{
				_uid.append(";");
				if (a_Params[i] != null)
					_uid.append(a_Params[i]);
			}
		}

		// The string hash is made non-negative so it can serve as a uri path segment. A hash of 0
		// gives id 0, which setObserver rejects.
		int crc = Math.abs(_uid.toString().hashCode());
		
		return crc;
		
	}

	/**
	 * asks the request manager, in a new thread, to delete the request.
	 * @param a_OperationId
	 */
	public void deleteRequest( int a_OperationId)
	{
		if(LOCAL_DEBUG) Log.v(CoreConfig.serviceName, TAG + "deleteRequest() operation Id = " + a_OperationId );
		final Intent cancelIntent = new Intent();
		cancelIntent.putExtra("_operation_id", a_OperationId);
		// Without a share object nothing is cancelled; the call only logs.
		if(_requestManagerShareObject!=null){
			new Thread(new Runnable() {
				@Override
				public void run() {
					_requestManagerShareObject.cancelRequest(cancelIntent);
				}
			}).start();
		}else{
			Log.e(CoreConfig.serviceName, TAG + "_requestManagerShareObject NULL");
		}
	}

	/**
	 * deletes all the ongoing requests (status 1, 2 or 3) of a type
	 * @param a_RequestType 
	 */
	public void deleteAllOngoingRequests(int a_RequestType){
		if(LOCAL_DEBUG) Log.v(CoreConfig.serviceName, TAG + "deleteAllOngoingRequests() Type = " + a_RequestType );
		// Statuses 1, 2 and 3 count as ongoing. New requests start at status 1.
		deleteRequests(a_RequestType, new int[]{1, 2, 3});
	}

	/**
	 * deletes the requests, from a type, based on its status.<br>
	 * delete only the valid status.
	 * @param requestType 
	 * @param status array of status to be taken into account
	 */
	public void deleteRequests(int requestType, int[] status){
		if(LOCAL_DEBUG) Log.v(CoreConfig.serviceName, TAG + "deleteRequests() Type = " + requestType );

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// For type 7 and status {1, -1, 3} the clause is "_request_type=7 AND (_status=1
				// OR _status=3)", because negative statuses are skipped. An empty array leaves
				// only the type, which matches every request of that type.
				StringBuilder where = new StringBuilder();
				where.append("_request_type" + "="+ String.valueOf(requestType) );
				
				final int length = status.length;
				int i=0;
				boolean first = true;
				if(length>0){
					for(i=0;i<length;i++){
						if(status[i]>=0){
							if(first){
								where.append(" AND (");
							}
							else{
								where.append(" OR ");
							}
							where.append("_status" + "="+ String.valueOf(status[i]));
							first = false;
						}
					}
					where.append(")");
				}
				
				if(LOCAL_DEBUG) Log.v(CoreConfig.serviceName, TAG + "deleteRequests() where = " + where.toString());

				Cursor cursor = null;
				try{
					cursor = _context.getContentResolver().query(RequestData.CONTENT_URI,
							new String[]{"_operation_id"},
							where.toString(),
							null, 
							null);
			
					//delete each request we've found
					if(cursor!=null){
						while(cursor.moveToNext()){
							// Each matching request goes through deleteRequest, which starts one
							// more thread per id.
							deleteRequest(cursor.getInt(0));
						}
					}
					
				} finally{
					if(cursor!=null){
						cursor.close();
					}
				}
			}
		}).start();
	}
	
	/**
	 * asks to the service to suspend the a client request.<br>
	 * no size must ben enetered.<BR>
	 * an active service in another thread takes into account the request suspension.
	 * @param a_OperationId
	 */
	public void suspendRequest( int a_OperationId){
		// A size of 0 is sent when none is given.
		suspendRequest(a_OperationId,0);
	}
	
	/**
	 * asks to the service to suspend the a client request.<BR>
	 * a size can be given, it is passed with the request.<BR>
	 * an active service in another thread takes into account the request suspension.
	 * @param a_OperationId
	 * @param a_transfertSize
	 */
	public void suspendRequest( int a_OperationId, long a_transfertSize)
	{
		if(LOCAL_DEBUG) Log.v(CoreConfig.serviceName, TAG + "suspendRequest() operation Id = " + a_OperationId );
		final Intent cancelIntent = new Intent();
		cancelIntent.putExtra("_operation_id", a_OperationId);
		cancelIntent.putExtra("_transfer_size", a_transfertSize);
		if(_requestManagerShareObject!=null){
			new Thread(new Runnable() {
				@Override
				public void run() {
					_requestManagerShareObject.cancelRequest(cancelIntent);
				}
			}).start();
		}else{
			Log.e(CoreConfig.serviceName, TAG + "_requestManagerShareObject NULL");
		}
	}
	
	protected void insertRequest( IRequestFactory a_requestFactory, int a_OperationId, int a_RequestType, int a_RequestMode, String a_StringParam1, String a_StringParam2, String a_StringParam3, String a_StringParam4, String a_StringParam5, int a_IntParam1, int a_IntParam2, int a_IntParam3, long a_LongParam1, long a_LongParam2, Bundle a_BundleParam)
	{
		// Retry policy -1 is passed when none is given.
		insertRequest(a_requestFactory, a_OperationId, a_RequestType, a_RequestMode, -1, a_StringParam1, a_StringParam2, a_StringParam3, a_StringParam4, a_StringParam5, a_IntParam1, a_IntParam2, a_IntParam3, a_LongParam1, a_LongParam2, a_BundleParam);
	}

	protected void insertRequest( IRequestFactory a_requestFactory, int a_OperationId, int a_RequestType, int a_RequestMode, int a_RetryPolicy, String a_StringParam1, String a_StringParam2, String a_StringParam3, String a_StringParam4, String a_StringParam5, int a_IntParam1, int a_IntParam2, int a_IntParam3, long a_LongParam1, long a_LongParam2, Bundle a_BundleParam)
	{
		if(LOCAL_DEBUG) Log.v(CoreConfig.serviceName, TAG + "insertRequest()");
		Intent a_Intent = new Intent();
		
		// The _id extra is CONTENT_URI plus the operation id, the same form that onChange parses.
		a_Intent.putExtra( "_id", Uri.withAppendedPath(RequestData.CONTENT_URI, Integer.toString(a_OperationId)));
		if(a_requestFactory!=null){//just send the class name of the requestFactory
			a_Intent.putExtra("_request_factory",a_requestFactory.getClass().getName());
		}
		a_Intent.putExtra("_operation_id", a_OperationId);
		a_Intent.putExtra("_request_type", a_RequestType);
		a_Intent.putExtra("_request_mode", a_RequestMode);
		a_Intent.putExtra("_string_param1", a_StringParam1);
		a_Intent.putExtra("_string_param2", a_StringParam2);
		a_Intent.putExtra("_string_param3", a_StringParam3);
		a_Intent.putExtra("_string_param4", a_StringParam4);
		a_Intent.putExtra("_string_param5", a_StringParam5);
		a_Intent.putExtra("_integer_param1", a_IntParam1);
		a_Intent.putExtra("_integer_param2", a_IntParam2);
		a_Intent.putExtra("_integer_param3", a_IntParam3);
		a_Intent.putExtra("_long_param1", a_LongParam1);
		a_Intent.putExtra("_long_param2", a_LongParam2);
		a_Intent.putExtra("_bundle_param", a_BundleParam);
		a_Intent.putExtra("_status", 1);
		a_Intent.putExtra("_retry_policy", a_RetryPolicy);
		insertRequest(a_Intent);
	}
	
	/**
	 * observe a request from its operation id
	 * @param a_OperationId
	 * @param a_RequestMode 
	 */
	private void setObserver( int a_OperationId, int a_RequestMode)
	{
		if(LOCAL_DEBUG) Log.v(CoreConfig.serviceName, TAG + "setObserver() a_OperationId=" + a_OperationId + " RequestMode=" + a_RequestMode);
		if (a_OperationId > 0)
		{
			setObserver(Uri.withAppendedPath(RequestData.CONTENT_URI, Integer.toString(a_OperationId)), a_RequestMode);
		} else
		{
			Log.e(CoreConfig.serviceName, TAG + "setObserver() a_OperationId invalid parameter");
		}
	}

	/**
	 * observe a request from its uri
	 * @param requestMode 
	 */
	private void setObserver( Uri a_Uri, int requestMode)
	{
		if(LOCAL_DEBUG) Log.v(CoreConfig.serviceName, TAG + "setObserver() uri=" + a_Uri + " RequestMode=" + requestMode);
		//do not observe the same uri twice, to avoid onChange multiple calls.
		boolean isSuspended=false;
		synchronized (_observerList)
		{
			// Mode 1 skips the duplicate check, so each mode 1 insert adds another observer even
			// on a uri that is already observed. isSuspended here only means "already observed".
			if(requestMode!=1){//already observed? Don't set again.
				Iterator< RequestObserver> a_Iterator = _observerList.iterator();
				while( a_Iterator.hasNext())
				{
					RequestObserver a_RequestObserver = ( RequestObserver) a_Iterator.next();
					if (a_RequestObserver != null && a_RequestObserver.isObserve(a_Uri))
					{
						if(LOCAL_DEBUG) Log.v(CoreConfig.serviceName, TAG + "setObserver() uri=" + a_Uri + " already observed.");
						isSuspended = true;
						break;
					}
				}
				if(!isSuspended && LOCAL_DEBUG) Log.v(CoreConfig.serviceName, TAG + "setObserver() uri=" + a_Uri + " not observed: create new RequestObserver.");
			}
			if(!isSuspended){//not observed
				RequestObserver a_Observer = new RequestObserver( a_Uri);
				_observerList.add( a_Observer);
			}
		}
	}

	/**
	 * set an observer on a a_receiver to be notified of changes of a client request.
	 * @param a_receiver
	 * @param a_operationId
	 */
	public void setObserverReceiver(IResponseReceiver a_receiver, int a_operationId){

		_receiver = a_receiver;
		// Mode 0 is passed, so setObserver does not add a second observer for a uri already
		// observed.
		setObserver( a_operationId, 0);
	}

	/**
	 * set the a_receiver to be notified of changes of the client requests.
	 * @param a_receiver
	 */
	public void setObserverReceiver(IResponseReceiver a_receiver){
		_receiver = a_receiver;
	}
	
	/**
	 * unregister all the observers
	 * To be called when no more request will be used (example: could be called in onDestroy())
	 */
	public void close()
	{
		if(LOCAL_DEBUG) Log.v(CoreConfig.serviceName, TAG + "close()");
		synchronized (_observerList)
		{
			Iterator< RequestObserver> a_Iterator = _observerList.iterator();
			while( a_Iterator.hasNext())
			{
				RequestObserver observer = a_Iterator.next(); 
				// The helper's observers are unregistered from the content resolver directly;
				// RequestObserver.unregisterContentObserver is private to that class.
				_context.getContentResolver().unregisterContentObserver(observer);
			}
			_observerList.clear();
		} // end synchronized
		
		synchronized (_receiverList)
		{
			Iterator< ReceiverObserver> a_Iterator = _receiverList.iterator();
			while( a_Iterator.hasNext())
			{
				ReceiverObserver a_ReceiverObserver = a_Iterator.next(); 
				a_ReceiverObserver.unregister();
			}
			_receiverList.clear();
			
		}
	}

	/**
	 * adds the request through the share object in a new thread
	 * and observes the resulting uri.
	 * @param a_Intent
	 */
	private void insertRequest( final Intent a_Intent)
	{
		if(LOCAL_DEBUG) Log.v(CoreConfig.serviceName, TAG + "insertRequest()");
		
		if(_requestManagerShareObject!=null){
			new Thread( new Runnable()
			{
				public void run()
				{	
					// addRequest runs on its own thread so the caller is not blocked. The observer
					// is set only once a uri comes back.
					Uri resultRequestUri = _requestManagerShareObject.addRequest(a_Intent);
					if(resultRequestUri != null){
						setObserver(resultRequestUri, a_Intent.getIntExtra("_request_mode",-1));
					}else if((a_Intent.getIntExtra("_request_mode",-1) & 4)!=4){//error case, not reported for asynchronous requests
						Log.e(CoreConfig.serviceName, TAG + "sendRequest failed a_OperationId " + a_Intent.getIntExtra("_operation_id",-1));//respond with fake request result
						if(_receiver!=null){
							RequestResponse requestResult = new RequestResponse();
							requestResult.setRequestType(a_Intent.getIntExtra("_request_type",-1));
							requestResult.setStatus(11);
							_receiver.onResponseReceived(requestResult);
						}
					}
				}
			}).start();
		}else{
			Log.e(CoreConfig.serviceName, TAG + "insertRequest() _requestManagerShareObject NULL");
		}
	}

	/**
	 * Receives the responses of the requests.
	 */
	public interface IResponseReceiver
	{
		/**
		 * Called when a response of a request is received.
		 * @param requestResponse the response
		 */
		public abstract void onResponseReceived(IResponse requestResponse);
	}
}
