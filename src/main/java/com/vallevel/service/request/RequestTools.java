/*
 * Static helpers that read and write request rows through the app's ContentResolver, using
 * RequestData.CONTENT_URI and RequestTables.FileCache.CONTENT_URI. Most methods first check for a
 * null Context and return a neutral value (0, false, null or -1) instead of throwing. Single rows
 * are addressed in two ways: by appending the operation id to the table URI for updates and
 * deletes, or by a "_operation_id=?" selection on the table URI for queries. New and updated rows
 * carry a full set of typed parameters. An optional Bundle is flattened to bytes in the
 * _bundle_param column, and TRequestData.getBundleparameter turns those bytes back into a Bundle.
 */
package com.vallevel.service.request;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.request.RequestTables.RequestData;

public class RequestTools
{
	private static final String TAG = "RequestTools - ";
	/**
	 * Copies RequestManager's flag so that per-call tracing can be turned on apart from the
	 * general CoreConfig.DEBUG logging.
	 */
	private static final boolean LOCAL_DEBUG = RequestManager.LOCAL_DEBUG;
	
	/**
	 * Deletes every request row whose _status is 0. The notify flag is carried in the URI built by
	 * RequestProvider.appendNotification rather than passed to delete. Returns the provider's
	 * delete count, or 0 when the context is null.
	 */
	public static int clearHistory(Context ctxt, boolean notify)
	{
		if(CoreConfig.DEBUG)
			Log.d(CoreConfig.serviceName, TAG + "clearHistory()");
	
		if(ctxt == null)
		{
			Log.w(CoreConfig.serviceName, TAG + "clearHistory(): context null");
			return 0;
		}
		StringBuilder where = new StringBuilder();
		where.append("_status=0") ;
		Uri clearUri = RequestProvider.appendNotification(RequestData.CONTENT_URI, notify);
		int nbDeleted=ctxt.getContentResolver().delete(clearUri, where.toString(), null);
		return nbDeleted;
	}
	
	/**
	 * Deletes the row at CONTENT_URI/<operationId>. For example, operationId 42 gives ".../42".
	 * Ids of 0 or below skip the provider call and return 0.
	 */
	public static int deleteRequest(Context context, int operationId, boolean notify) 
	{	
		if(LOCAL_DEBUG)
			Log.d(CoreConfig.serviceName, TAG + "deleteRequest() operation Id = "+operationId);
	
		if(context == null)
		{
			Log.e(CoreConfig.serviceName, TAG + "deleteRequest() Context null");
			return 0;
		}
		int numberDeleted=0;
		
		if(operationId>0)
		{
			Uri uri = Uri.withAppendedPath(RequestTables.RequestData.CONTENT_URI, String.valueOf(operationId));
			numberDeleted = context.getContentResolver().delete(RequestProvider.appendNotification(uri, notify), null, null);
		}
		
		return numberDeleted;
	}
	
	/**
	 * Deletes whatever the given URI addresses, with no selection. Passing the table URI removes
	 * all rows, which is how deleteAllRequests uses it. A null uri returns 0.
	 */
	public static int deleteRequest(Context context, Uri uri) 
	{	
		if(LOCAL_DEBUG)
			Log.d(CoreConfig.serviceName, TAG + "deleteRequest() uri = "+uri);
	
		if(context == null)
		{
			Log.e(CoreConfig.serviceName, TAG + "deleteRequest() Context null");
			return 0;
		}
		
		int numberDeleted=0;
		
		if(uri!=null)
			numberDeleted = context.getContentResolver().delete(uri, null, null);
		
		return numberDeleted;
	}
	
	public static int deleteAllRequests(Context context)
	{	
		if(LOCAL_DEBUG)
			Log.d(CoreConfig.serviceName, TAG + "deleteRequests() all");

		// A null context is handled by the delegate, which returns 0.
		int numberDeleted = deleteRequest(context, RequestTables.RequestData.CONTENT_URI);
		
		if(CoreConfig.DEBUG)
			Log.d(CoreConfig.serviceName, TAG + "deleteAllRequests() # of deleted requests = "+numberDeleted);
		
		return numberDeleted;
	}
	
	/**
	 * Moves a request to status 3, but only if it is currently in status 1 or 2 and its
	 * _request_mode has bit 16 set. For example, mode 18 (16|2) gives 18&16=16 and matches, while
	 * mode 2 gives 0 and nothing is updated. There is no null check on ctx.
	 */
	public static int suspendRequest(Context ctx, int operationId, long uploadedSize)
	{
		if(LOCAL_DEBUG)
			Log.d(CoreConfig.serviceName, TAG + "suspendRequest() operation Id = " + operationId);
					
		Uri uri = Uri.withAppendedPath(RequestData.CONTENT_URI, String.valueOf(operationId));
		
		// Update parameters
		ContentValues values = new ContentValues(2);
		values.put("_status", 3);
		// An uploadedSize of 0 leaves the stored _uploaded_size unchanged rather than overwriting
		// it with zero.
		if (uploadedSize != 0)
			values.put("_uploaded_size", uploadedSize);
		
		// Update particular selection: status and request mode
		StringBuffer where = new StringBuffer(256);
		where.append("(");
		where.append("_status").append("=").append(1);
		where.append(" OR ");
		where.append("_status").append("=").append(2);
		where.append(") AND ").append("(");
		where.append("_request_mode").append(" & ").append(16).append("=").append(16);
		where.append(")");
		
		int nb = ctx.getContentResolver().update(	uri, 
																				values, 
																				where.toString(), 
																				null);
		
   	if(CoreConfig.DEBUG)
			Log.d(CoreConfig.serviceName, TAG + "suspendRequest() operation Id = " + operationId + " numberUpdated = " + nb);
		
		return nb;
	}
	
	/**
	 * Returns true when the provider reports at least one updated row for
	 * CONTENT_URI/<operationId>, and false for a null context or no match.
	 */
	public static boolean updateRequestStatus(Context context, int operationId, int newStatus) 
	{	
		if(CoreConfig.DEBUG)
			Log.d(CoreConfig.serviceName, TAG + "updateRequest() " + "operation Id = " + operationId + " new status = " + newStatus);
	
		if(context == null)
		{
			Log.e(CoreConfig.serviceName, TAG + "updateRequestStatus() Context null");
			return false;
		}
		
		Uri uri = Uri.withAppendedPath(RequestData.CONTENT_URI, String.valueOf(operationId));
		ContentValues values = new ContentValues(2);
		values.put("_status", newStatus);
		int nb = context.getContentResolver().update(uri, values, null, null);
		
		return nb > 0;
	}
	
	/**
	 * Uses the default RequestData.PROJECTION. The caller owns the returned Cursor and must close
	 * it.
	 */
	public static Cursor getRequest(Context context, int operationId)
	{
		if(context == null)
		{
			Log.e(CoreConfig.serviceName, TAG + "getRequest() Context null");
			return null;
		}
		
		return getRequest(context, operationId, RequestData.PROJECTION);
	}
	
	public static Cursor getRequest(Context context, int operationId, String[] regProjection)
	{
		if(LOCAL_DEBUG)
			Log.d(CoreConfig.serviceName, TAG + "getRequest() operation Id = "+operationId);
	
		if(context == null)
		{
			Log.e(CoreConfig.serviceName, TAG + "getRequest() Context null");
			return null;
		}
		
		// The row is selected by a bound _operation_id argument on the table URI, not by a row
		// URI. If several rows share the id, all are returned in DEFAULT_SORT_ORDER.
		Cursor c = context.getContentResolver().query(RequestData.CONTENT_URI,
				regProjection, "_operation_id=?",
				new String[] { String.valueOf(operationId) }, RequestData.DEFAULT_SORT_ORDER);
		
		return c;
	}
	
	/**
	 * Writes the outcome of a request (status, response text, error type and retry count) into its
	 * row. Returns true when any row changed.
	 */
	public static boolean setRequestResponse(Context context, int operationId, int status, String responseValue, int errorType, int retried) 
	{	
		if(LOCAL_DEBUG)
			Log.d(CoreConfig.serviceName, TAG + "setRequestResponse() operation Id = "+operationId);
	
		if(context == null)
		{
			Log.e(CoreConfig.serviceName, TAG + "setRequestResponse() Context null");
			return false;
		}
		
		Uri uri = Uri.withAppendedPath(RequestData.CONTENT_URI, String.valueOf(operationId));

		// New data
		ContentValues values = new ContentValues(5);
		values.put("_status", status);
		values.put("_response_value", responseValue);
		values.put("_error_type", errorType);
		values.put("_retried", retried);
		
		int updateCount = context.getContentResolver().update(uri, values, null, null);

		return updateCount != 0;
	}	
	
	/**
	 * Builds a complete row and inserts it. The result is the URI returned by insert, or null when
	 * the context is null.
	 */
	public static Uri newRequest(Context context, String requestFactory, int operationId, int requestType, int requestMode, int retryPolicy,
			String stringParam1, String stringParam2, String stringParam3, String stringParam4, String stringParam5, 
			int integerParam1, int integerParam2, int integerParam3, long longParam1, long longParam2, Bundle bundleParam)
	{
		if(LOCAL_DEBUG)
			Log.d(CoreConfig.serviceName, TAG + "newRequest()");
	
		if(context == null)
		{
			Log.e(CoreConfig.serviceName, TAG +  "newRequest() Context null");
			return null;
		}
		
		ContentValues values = new ContentValues(16);
		values.put("_request_factory", requestFactory);
		values.put("_operation_id", operationId);
		values.put("_request_type", requestType);
		values.put("_request_mode", requestMode);
		values.put("_retry_policy", retryPolicy);
		values.put("_string_param1", stringParam1);
		values.put("_string_param2", stringParam2);
		values.put("_string_param3", stringParam3);
		values.put("_string_param4", stringParam4);
		values.put("_string_param5", stringParam5);
		values.put("_integer_param1", integerParam1);
		values.put("_integer_param2", integerParam2);
		values.put("_integer_param3", integerParam3);
		values.put("_long_param1", longParam1);
		values.put("_long_param2", longParam2);
		// With a null bundle the _bundle_param key is left out, so the inserted column keeps the
		// provider's default.
		if(bundleParam != null)
			putBundle(bundleParam, values);
		// Every new row starts in status 1, whatever the caller passed elsewhere.
		values.put("_status", 1);
		
		return context.getContentResolver().insert(RequestData.CONTENT_URI, values);
	}
	
    /**
     * Overwrites all parameter columns of CONTENT_URI/<operationId> and returns the updated row
     * count, or 0 for a null context. It also sets _status back to 1, so a suspended or finished
     * request becomes pending again.
     */
    public static int updateRequest(Context mContext, 
					    					String requestFactory, 
					    					int operationId, 
					    					int requestType, 
					    					int requestMode, 
					    					int retryPolicy,
											String stringParam1, 
											String stringParam2, 
											String stringParam3, 
											String stringParam4,
											String stringParam5,
											int integerParam1,
											int integerParam2, 
											int integerParam3, 
											long longParam1,
											long longParam2, 
											Bundle bundleParam)
    {
    	if(LOCAL_DEBUG)
    		Log.d(CoreConfig.serviceName, TAG + "updateRequest()");
		
		if(mContext == null)
		{
			Log.e(CoreConfig.serviceName, TAG + "updateRequest() Context null");
			return 0;
		}
		
		// New data
		ContentValues values = new ContentValues(16);
		values.put("_request_factory", requestFactory);
		values.put("_operation_id", operationId);
		values.put("_request_type", requestType);
		values.put("_request_mode", requestMode);
		values.put("_retry_policy", retryPolicy);
		values.put("_string_param1", stringParam1);
		values.put("_string_param2", stringParam2);
		values.put("_string_param3", stringParam3);
		values.put("_string_param4", stringParam4);
		values.put("_string_param5", stringParam5);
		values.put("_integer_param1", integerParam1);
		values.put("_integer_param2", integerParam2);
		values.put("_integer_param3", integerParam3);
		values.put("_long_param1", longParam1);
		values.put("_long_param2", longParam2);
		// When bundleParam is null the key is absent, so the stored bundle bytes are kept rather
		// than cleared.
		if(bundleParam != null)
			putBundle(bundleParam, values);
		values.put("_status", 1);
		
		Uri uri = Uri.withAppendedPath(RequestData.CONTENT_URI, String.valueOf(operationId));
		int nb = mContext.getContentResolver().update(uri, values, null, null);
		
		if(CoreConfig.DEBUG)
			Log.d(CoreConfig.serviceName, TAG + "updateRequest(): updated " + nb + " row(s).");
		
		return nb;
	}
    
    
	/**
	 * Delete all File Cache items.
	 * 
	 * @return the number of items deleted.
	 */
	public static int deleteFileCache(Context mContext)
	{
		int nb = 0;
		if(LOCAL_DEBUG)
			Log.d(CoreConfig.serviceName, TAG + "deleteFileCache()");
		
		// Deletes the whole FileCache table with no selection. mContext is used without a null
		// check.
		Uri uri = RequestTables.FileCache.CONTENT_URI;
		nb = mContext.getContentResolver().delete(uri, null, null);
		
		if(CoreConfig.DEBUG)
			Log.d(CoreConfig.serviceName, TAG + "deleteFileCache() # of deleted items = " + nb);
		
		return nb;
	}
    
    
	public static void testRequests(Context ctx)
	{
	}
	
	/**
	 * Serializes the Bundle into a pooled Parcel and stores its raw bytes. marshall() produces a
	 * byte array before recycle() returns the Parcel to the pool, so the Parcel must not be used
	 * after that call.
	 */
	private static void putBundle(Bundle bundle, ContentValues values)
	{
		Parcel p = Parcel.obtain();
		p.writeBundle(bundle);
 	    values.put("_bundle_param", p.marshall());
 	    p.recycle();
	}
	
	
	/**
	 * Returns the _status of the first row matching operationId. It returns -1 when the context is
	 * null, the query yields no cursor, or no row matches.
	 */
	public static int getRequestStatus(Context ctx, int operationId)
	{
		if(LOCAL_DEBUG)
			Log.d(CoreConfig.serviceName, TAG + "getRequestStatus() operation Id = " + operationId);
		int status = -1;
		
		if(ctx == null)
		{
			Log.e(CoreConfig.serviceName, TAG + "getRequestStatus() Context null");
			return status;
		}
		
		// The projection names the column with a "request." table prefix.
		Cursor c = ctx.getContentResolver().query(RequestTables.RequestData.CONTENT_URI,
                												new String[] {"request._status"},
                												"_operation_id=?",
                												new String[] { String.valueOf(operationId) },
                												null);
		
		if(c != null)
		{
			if(c.moveToFirst())
				status = c.getInt(0);
			// The cursor is closed here on every path where it exists, unlike getRequest, which
			// hands it to the caller.
			c.close();
		}

		if(LOCAL_DEBUG)
			Log.d(CoreConfig.serviceName, TAG + "getRequestStatus() ret " + status);
		return status;
	}

}
