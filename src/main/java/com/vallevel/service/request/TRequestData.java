package com.vallevel.service.request;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;

import com.vallevel.app.CoreConfig;

import java.io.Serializable;

/**
 * 
 * Representation of a request.
 */
public class TRequestData implements Serializable
{
	/**
	 * Log prefix for dump().
	 */
	private static final String TAG = "TRequestData - ";
	
	/**
	 * For Java Serialization
	 */
	private static final long serialVersionUID = -8809845195986898885L;
	
	/**
	 * Unique ID of the request in database.
	 */
	public long DatabaseId;						// database id
	
	/**
	 * Name of the factory which created the request.
	 */
	public String RequestFactory;				// factory name
	
	/**
	 * Operation ID of the request.
	 */
	public int OperationId;						// operation id
	
	/**
	 * Type of the request.
	 */
	public int RequestType;						// request type
	
	/**
	 * Mode of the request.
	 */
	public int RequestMode;						// request mode
	
	/**
	 * First string parameter of the request.
	 * 
	 * @see #getStringParameters
	 */
	public String StringParam1;				// string param 1
	
	/**
	 * Second string parameter of the request.
	 * 
	 * @see #getStringParameters
	 */
	public String StringParam2;				// string param 2
	
	/**
	 * Third string parameter of the request.
	 * 
	 * @see #getStringParameters
	 */
	public String StringParam3;				// string param 3
	
	/**
	 * Fourth string parameter of the request.
	 * 
	 * @see #getStringParameters
	 */
	public String StringParam4;				// string param 4
	
	/**
	 * Fifth string parameter of the request.
	 * 
	 * @see #getStringParameters
	 */
	public String StringParam5;				// string param 5
	
	/**
	 * First integer parameter of the request.
	 * 
	 * @see #getIntParameters
	 */
	public int IntegerParam1;					// integer param 1
	
	/**
	 * Second integer parameter of the request.
	 * 
	 * @see #getIntParameters
	 */
	public int IntegerParam2;					// integer param 2
	
	/**
	 * Third integer parameter of the request.
	 * 
	 * @see #getIntParameters
	 */
	public int IntegerParam3;					// integer param 3
	
	/**
	 * First long parameter of the request.
	 * 
	 * @see #getLongParameters
	 */
	public long LongParam1;					// long param 1
	
	/**
	 * Second long parameter of the request.
	 * 
	 * @see #getLongParameters
	 */
	public long LongParam2;					// long param 2
	
	/**
	 * Bundle parameter of the request.
	 * 
	 * @see #getBundleparameter
	 */
	public byte[] BundleParam;					// Bundle parameter

	/**
	 * Status of the request.
	 */
	public int Status;							// status
	
	/**
	 * Response of the request.
	 */
	public String ResponseValue;				// response value
	
	/**
	 * Error type of the response
	 */
	public int ErrorType;						// error type
	
	/**
	 * Retry policy of the request.
	 */
	public int RetryPolicy;						// retry policy
	
	/**
	 * Retry count, written through setRequestResponse's retried argument.
	 */
	public int Retried;						// retried
	
	public int Created;						// created
	
	/**
	 * Check Id values.
	 * 
	 * @param o object to be checked
	 * @return true is object is an instance of TRequestData with same Id value
	 */
	@Override
	public boolean equals(Object o)
	{
		// Two objects are equal when their OperationId values match. DatabaseId and every other
		// field are ignored.
		if(o == null || !(o instanceof TRequestData))
			return false;
		return (this.OperationId == ((TRequestData)o).OperationId) ? true : false;
	}
	
	/**
	 * All numbers start at 0, and the strings and BundleParam start as null.
	 */
	public TRequestData()
	{
		// nothing to do
	}

	/**
	 * Constructs a new object with value provided.
	 * 
	 * @param databaseId ID of the new row in database.
	 * @param _values values of the request
	 */
	public TRequestData(long databaseId, ContentValues _values)
	{
		// _operation_id, _request_type and _request_mode are unboxed without a check, so the
		// values must contain all three.
		this.DatabaseId = databaseId;
		this.RequestFactory = _values.getAsString("_request_factory");
		this.OperationId = _values.getAsInteger("_operation_id");
		this.RequestType = _values.getAsInteger("_request_type");
		this.RequestMode = _values.getAsInteger("_request_mode");
		this.StringParam1 = _values.getAsString("_string_param1");
		this.StringParam2 = _values.getAsString("_string_param2");
		this.StringParam3 = _values.getAsString("_string_param3");
		this.StringParam4 = _values.getAsString("_string_param4");
		this.StringParam5 = _values.getAsString("_string_param5");
		
		// Each optional numeric column is checked for null. A missing key leaves the field at 0
		// instead of failing on unboxing.
		Integer integer;
		Long l;
		
		integer = _values.getAsInteger("_integer_param1");
		if(integer != null)
			this.IntegerParam1 = integer.intValue();
		
		integer = _values.getAsInteger("_integer_param2");
		if(integer != null)
			this.IntegerParam2 = integer.intValue();
		
		integer = _values.getAsInteger("_integer_param3");
		if(integer != null)
			this.IntegerParam3 = integer.intValue();
		
		l = _values.getAsLong("_long_param1");
		if(l != null)
			this.LongParam1 = l.longValue();
		
		l = _values.getAsLong("_long_param2");
		if(l != null)
			this.LongParam2 = l.longValue();
		
		// Raw marshalled Parcel bytes, as putBundle stores them. getBundleparameter decodes them
		// only when called.
		this.BundleParam = _values.getAsByteArray("_bundle_param");
		
		integer = _values.getAsInteger("_status");
		if(integer != null)
			this.Status = integer.intValue();
		
		this.ResponseValue = _values.getAsString("_response_value");
		
		integer = _values.getAsInteger("_error_type");
		if(integer != null)
			this.ErrorType = integer.intValue();
		
		integer = _values.getAsInteger("_retry_policy");
		if(integer != null)
			this.RetryPolicy = integer.intValue();
		
		integer = _values.getAsInteger("_retried");
		if(integer != null)
			this.Retried = integer.intValue();
		
		integer = _values.getAsInteger("_created");
		if(integer != null)
			this.Created = integer.intValue();
	}
	
	/**
	 * Display all fields values.
	 */
	public void dump()
	{
		// Nothing is logged unless CoreConfig.DEBUG is set. RequestFactory and BundleParam are
		// never printed.
		if(CoreConfig.DEBUG)
		{
			Log.d(CoreConfig.serviceName,"");
			Log.d(CoreConfig.serviceName, TAG + "DUMP: DATABASE_ID    = " + this.DatabaseId);
			Log.d(CoreConfig.serviceName, TAG + "DUMP: OPERATION_ID   = " + this.OperationId); 
			Log.d(CoreConfig.serviceName, TAG + "DUMP: REQUEST_TYPE   = " + this.RequestType);
			Log.d(CoreConfig.serviceName, TAG + "DUMP: REQUEST_MODE   = " + this.RequestMode);
			Log.d(CoreConfig.serviceName, TAG + "DUMP: STRING_PARAM1  = " + this.StringParam1);
			Log.d(CoreConfig.serviceName, TAG + "DUMP: STRING_PARAM2  = " + this.StringParam2);
			Log.d(CoreConfig.serviceName, TAG + "DUMP: STRING_PARAM3  = " + this.StringParam3);
			Log.d(CoreConfig.serviceName, TAG + "DUMP: STRING_PARAM4  = " + this.StringParam4);
			Log.d(CoreConfig.serviceName, TAG + "DUMP: STRING_PARAM5  = " + this.StringParam5);
			Log.d(CoreConfig.serviceName, TAG + "DUMP: INTEGER_PARAM1 = " + this.IntegerParam1);
			Log.d(CoreConfig.serviceName, TAG + "DUMP: INTEGER_PARAM2 = " + this.IntegerParam2);
			Log.d(CoreConfig.serviceName, TAG + "DUMP: INTEGER_PARAM3 = " + this.IntegerParam3);
			Log.d(CoreConfig.serviceName, TAG + "DUMP: LONG_PARAM1    = " + this.LongParam1);
			Log.d(CoreConfig.serviceName, TAG + "DUMP: LONG_PARAM2    = " + this.LongParam2);
			Log.d(CoreConfig.serviceName, TAG + "DUMP: STATUS         = " + this.Status);
			Log.d(CoreConfig.serviceName, TAG + "DUMP: RESPONSE_VALUE = " + this.ResponseValue);
			Log.d(CoreConfig.serviceName, TAG + "DUMP: ERROR_TYPE     = " + this.ErrorType);
			Log.d(CoreConfig.serviceName, TAG + "DUMP: RETRY_POLICY   = " + this.RetryPolicy);
			Log.d(CoreConfig.serviceName, TAG + "DUMP: RETRIED        = " + this.Retried);
			Log.d(CoreConfig.serviceName, TAG + "DUMP: CREATED        = " + this.Created);
			Log.d(CoreConfig.serviceName,"");
		}
	}
	
	/**
	 * Retrieve the five string parameters of the request.
	 * 
	 * @return the five string parameters
	 */
	public String[] getStringParameters()
	{
		// Builds a new array on each call, in the order 1 to 5. Null parameters stay null entries.
		return new String[] { this.StringParam1,
													this.StringParam2,
													this.StringParam3,
													this.StringParam4,
													this.StringParam5};
	}
	
	/**
	 * Retrieve the three integer parameters of the request.
	 * 
	 * @return the three integer parameters
	 */
	public int[] getIntParameters()
	{
		// Order is IntegerParam1 to IntegerParam3. Changing the array does not change the fields.
		return new int[] { this.IntegerParam1,
											 this.IntegerParam2,
											 this.IntegerParam3};
	}
	
	/**
	 * Retrieve the two long parameters of the request.
	 * 
	 * @return the two long parameters
	 */
	public long[] getLongParameters()
	{
		return new long[] { this.LongParam1,
											this.LongParam2};
	}
	
	/**
	 * Retrieve the Bundle parameter of the request.
	 * 
	 * @return the Bundle parameter of the request
	 */
	public Bundle getBundleparameter()
	{
		// Stays null when no bundle bytes were stored.
		Bundle bundle = null; 

		if(BundleParam != null)
		{
			Parcel p = Parcel.obtain();
			p.unmarshall(BundleParam, 0, BundleParam.length);
			// unmarshall leaves the read position at the end of the data. Without the rewind to 0,
			// readBundle would start past the bundle.
			p.setDataPosition(0);
			// Classes inside the bundle are resolved with the class loader that loaded Bundle
			// itself.
			bundle = p.readBundle(Bundle.class.getClassLoader());
			  // The bundle has been read out, so the parcel goes back to the pool.
			  p.recycle();
		}
		
		return bundle;
	}

	/**
	 * A constant hash keeps equal objects with equal hashes, since equals compares only
	 * OperationId. Every instance falls into the same hash bucket.
	 */
	@Override
	public int hashCode()
	{
		return 0;
	}
}
