package com.vallevel.service.request;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.util.SparseArray;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.impl.NetworkManager;

/**
 * class BRequestRetryController
 * 
 * Manage retry. Listen on network state to retry an operation
 */
public class BRequestRetryController implements NetworkManager.NetworkEventListener {

    // Debug flag
    private static final String TAG = "BRequestRetryController - ";
    private static final boolean LOCAL_DEBUG = RequestManager.LOCAL_DEBUG;

    /**
     * RETRY_POLICY_NONE: won't be retried
     * RETRY_POLICY_NETWORK_AVAILABLE: will be retried if network is available
     * RETRY_POLICY_SERVICE_AVAILABLE: will be retried if network is available or the service is temporarily unavailable
     */
    public static final int RETRY_POLICY_NONE = 0;
    public static final int RETRY_POLICY_NETWORK_AVAILABLE = 1;
    public static final int RETRY_POLICY_SERVICE_AVAILABLE = 2;


    private Context _context;
    
    /**
     * Maximum Number of retry for an operation.
     */
    private int _maxUnsuccessfulAttemps = 0;

    /**
     * Queue of the current request to be sent.
     */
    protected SparseArray<RequestManager.TRequestHandle> _requestHandles = new SparseArray<RequestManager.TRequestHandle>();
    private RequestManager$RequestManagerShareObject _requestManagerShareObject;

    
    /**
     * Constructor.
     * @param a_Context context
     * @param a_MaxUnSuccessfulAttempts the maximum number of retry
     */
    public BRequestRetryController(Context a_Context, int a_MaxUnSuccessfulAttempts, NetworkManager.INetworkEventRegister a_NetworkEventRegister, RequestManager$RequestManagerShareObject a_RequestManagerShareObject) {
        // Initiates all variables
        _context = a_Context;
        // A request is queued only while its _nbAttempts is below this limit, and every
        // resubmission increments the count first. With a limit of 3, handles at 0, 1 and 2
        // attempts may be queued, and a handle at 3 is refused. Left at 0, nothing would ever be
        // queued.
        _maxUnsuccessfulAttemps = a_MaxUnSuccessfulAttempts;
        
        // Resubmitted requests go back through this shared object as Intents built in
        // executeRequest.
        _requestManagerShareObject = a_RequestManagerShareObject;

        // Registers to the network events for being notified when the network is available again.
        if (a_NetworkEventRegister != null)
            a_NetworkEventRegister.registerNetworkEventListener(this);
        else
            Log.e(CoreConfig.serviceName, TAG + "BRequestRetryManager: NetworkEventRegister null");
    }
    

    /**
     * Verify if the request must be add to the retry queue
     * 
     * @param a_Request request handle
     * @param a_ResponseCode response or error code
     * @return true if the retry policy of the request applies to the code
     */
    private boolean checkPolicy(RequestManager.TRequestHandle a_Request, int a_ResponseCode) {
        // A null request or an unknown policy value counts as "policy doesn't apply". Code 503 is
        // retried only under RETRY_POLICY_SERVICE_AVAILABLE. Codes 33 and 20 are retried under
        // either retrying policy.
        if (a_Request != null) {
            // No policy: don't add to queue
            if (a_Request._retryPolicy == RETRY_POLICY_NONE) {
                return false;
            }

            // Retry if network available
            if (a_Request._retryPolicy == RETRY_POLICY_NETWORK_AVAILABLE) {
                return (33 == a_ResponseCode ||
                       20 == a_ResponseCode);
            }

            // Retry if network available or provider server temporary unavailable
            if (a_Request._retryPolicy == RETRY_POLICY_SERVICE_AVAILABLE) {
                return (33 == a_ResponseCode
                        || 20 == a_ResponseCode
                        || 503 == a_ResponseCode);
            }
            
            Log.e(CoreConfig.serviceName, TAG + "checkPolicy: unknown policy = " + a_Request._retryPolicy);
        }
        else {
            Log.e(CoreConfig.serviceName, TAG + "checkPolicy: operation null");
        }
        return false;
    }


    /**
     * Add request to retry queue
     * 
     * @param a_Request request handle
     * @param a_ResponseCode response or error code
     * @return boolean
     */
    public boolean addQueue(RequestManager.TRequestHandle a_Request, int a_ResponseCode) {
        if (LOCAL_DEBUG) Log.v(CoreConfig.serviceName, TAG + "addQueue() responseCode ");

        // The queue lock is held across the immediate resubmission, including the database read,
        // so networkConnected cannot snapshot the queue in the middle of an add.
        synchronized (_requestHandles) {
            // The immediate-retry code qualifies on its own, even under RETRY_POLICY_NONE, because
            // checkPolicy is OR-ed with checkRetryNow. Handles are keyed by operation id, so
            // queueing the same operation again replaces the earlier handle.
            if (a_Request != null) {

                // Check policy
                if (checkPolicy(a_Request, a_ResponseCode) || checkRetryNow(a_ResponseCode)) {
                    // Check number of Attempts policy
                    if (a_Request._nbAttempts < _maxUnsuccessfulAttemps) {
                        // Put operation in retry queue
                        _requestHandles.put(a_Request._operationId, a_Request);

                        // Retry immediately. Flush by listening on network event 
                        if (checkRetryNow(a_ResponseCode)) {
                            // Needs to read back complete Request to resubmit it
                            TRequestData requestData = getRequestData(_context, a_Request._operationId);
                            if (requestData != null) {
                                // Execute request
                                a_Request._nbAttempts++;
                                // The handle stays queued after this resubmission. It leaves only
                                // through removeQueue or the next networkConnected flush, and that
                                // flush resubmits it once more.
                                executeRequest(requestData, a_Request._nbAttempts);
                            }
                            else {
                                Log.e(CoreConfig.serviceName, TAG + "addQueue: no data associate with operation id = " + a_Request._operationId);
                            }
                        }
                        // True means queued, even when the stored data for an immediate retry
                        // could not be read.
                        return true;
                    }
                    else {
                        if (LOCAL_DEBUG) Log.w(CoreConfig.serviceName, TAG + "addQueue: Too much attempts queueing failed!");
                    }
                }
                else {
                    if (CoreConfig.DEBUG) Log.w(CoreConfig.serviceName, TAG + "addQueue: policy doesn't apply = " + a_Request._retryPolicy);
                }
            }
            else {
                Log.e(CoreConfig.serviceName, TAG + "addQueue: operation null");
            }
        }

        return false;
    }

    /**
     * Remove a request from retry queue
     * 
     * @param a_OperationId operation id
     */
    public boolean removeQueue(int a_OperationId) {
        if (LOCAL_DEBUG) Log.v(CoreConfig.serviceName, TAG + "removeQueue() requestCode ");
        boolean ret = false;

        synchronized (_requestHandles) {
            // Operation id 0 is treated as no operation. Deleting an id that is not queued does
            // nothing and still returns true.
            if (a_OperationId != 0) {
                _requestHandles.delete(a_OperationId);
                ret = true;
            }
            else {
                Log.e(CoreConfig.serviceName, TAG + "removeQueue: operation null");
            }
        }

        return ret;
    }

    /**
     * This function get the request data stored through its operation id.
     * 
     * @param a_Context context
     * @param a_OperationId operation id
     * @return Request data
     */
    private TRequestData getRequestData(Context a_Context, int a_OperationId) {
        // Returns null when the context or cursor is null or no row matches. The cursor is always
        // closed in the finally block.
        if (LOCAL_DEBUG) Log.v(CoreConfig.serviceName, TAG + "getRequestData operation ID = " + a_OperationId);

        TRequestData requestData = null;
        Cursor cursor = null;

        if (a_Context == null) {
            Log.e(CoreConfig.serviceName, TAG + "getRequestData: context null");
            return null;
        }

        try {
            // Get request data
            cursor = RequestTools.getRequest(a_Context, a_OperationId);
            if (cursor == null) {
                Log.e(CoreConfig.serviceName, TAG + "getRequestData: cursor null");
            }
            else if (cursor.moveToFirst()) {
                // The index starts at 1 to skip _id, which is the first column of the table
                // onCreate builds.
                int i = 1;
                requestData = new TRequestData();
                requestData.RequestFactory = cursor.getString(22);
                requestData.OperationId = cursor.getInt(i++);
                requestData.RequestType = cursor.getInt(i++);
                requestData.RequestMode = cursor.getInt(i++);
                requestData.StringParam1 = cursor.getString(i++);
                requestData.StringParam2 = cursor.getString(i++);
                requestData.StringParam3 = cursor.getString(i++);
                requestData.StringParam4 = cursor.getString(i++);
                requestData.StringParam5 = cursor.getString(i++);
                requestData.IntegerParam1 = cursor.getInt(i++);
                requestData.IntegerParam2 = cursor.getInt(i++);
                requestData.IntegerParam3 = cursor.getInt(i++);
                requestData.LongParam1 = cursor.getLong(i++);
                requestData.LongParam2 = cursor.getLong(i++);
                // Skip the bundle column, read below
                i++;
                requestData.Status = cursor.getInt(i++);
                requestData.ResponseValue = cursor.getString(i++);
                requestData.ErrorType = cursor.getInt(i++);
                requestData.RetryPolicy = cursor.getInt(i++);
                requestData.Retried = cursor.getInt(i++);
                requestData.Created = cursor.getInt(i++);
                // The bundle is read by its absolute index 14, its position in the onCreate
                // layout, after the sequential reads stepped over it.
                requestData.BundleParam = cursor.getBlob(14);
            }
            else {
                Log.e(CoreConfig.serviceName, TAG + "getRequestData: cursor empty");
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return requestData;
    }

    
    /**
     * This function allows to retry a request with its request data and its retry number.
     * 
     * @param a_RequestData request data
     * @param a_Retried number of retry
     */
    private void executeRequest(TRequestData a_RequestData, int a_Retried) {
        if (a_RequestData == null) {
            Log.e(CoreConfig.serviceName, TAG + "executeRequest request datas null");
        }
        if (LOCAL_DEBUG) Log.v(CoreConfig.serviceName, TAG + "executeRequest operation ID = " + a_RequestData.OperationId);

        // putExtra accepts TRequestData only as Serializable or Parcelable. The retry count
        // travels as the "_retried" extra.
        Intent intent = new Intent();
        intent.putExtra("_request_data", a_RequestData);
        intent.putExtra("_retried", a_Retried);
        _requestManagerShareObject.addRequest(intent);
    }

    // //////////////////////////////////////////////////////////////////////////////////////////
    //
    // NETWORK MANAGER LISTENER
    //
    // //////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Resubmits the queued requests when the network is connected.
     */
    @Override
    public void networkConnected(int a_NetworkType) {
        if (CoreConfig.DEBUG)
            Log.w(CoreConfig.serviceName, TAG + "networkConnected a_NetworkType " + a_NetworkType);

        if (_requestHandles == null) {
            Log.e(CoreConfig.serviceName, TAG + "networkConnected - internal error: list of request handles not initialized");
            return;
        }

        SparseArray<RequestManager.TRequestHandle> requestHandles = null;

        // Snapshot and clear under the lock, then resubmit outside it. A resubmitted request that
        // fails again can then be re-added by addQueue without being wiped by this clear. Handles
        // added after the clear wait for the next connect event.
        synchronized (_requestHandles) {
            // Copy the waiting elements
            requestHandles = _requestHandles.clone();
            // Clear the waiting queue
            _requestHandles.clear();
        }

        if (LOCAL_DEBUG) Log.i(CoreConfig.serviceName, TAG + "networkConnected: will retry " + requestHandles.size() + " requests.");

        // Resubmit elements
        for (int i = 0; i < requestHandles.size(); ++i) {
            RequestManager.TRequestHandle requestHandle = requestHandles.valueAt(i);
            if (requestHandle != null) {
                // Execute request
                if (LOCAL_DEBUG) Log.d(CoreConfig.serviceName, TAG + "networkConnected: retry handle id = " + requestHandle._operationId);

                // Needs to read back complete Request to resubmit it
                TRequestData requestData = getRequestData(_context, requestHandle._operationId);
                // A handle whose stored data is gone is dropped, because it was already cleared
                // from the queue above.
                if (requestData != null) {
                    // Execute request
                    requestHandle._nbAttempts++;
                    executeRequest(requestData, requestHandle._nbAttempts);
                }
                else {
                    Log.e(CoreConfig.serviceName, TAG + "networkConnected: no data associate with operation id = " + requestHandle._operationId);
                }
            }
            else {
                Log.e(CoreConfig.serviceName, TAG + "networkConnected: operation null");
            }

        }
    }


    /**
     * Only reconnection triggers retries. Network switches and disconnections leave the queue
     * untouched.
     */
    @Override
    public void networkSwitch(int a_OldNetworkType, int a_CurrentNetworkType) {
    }

    @Override
    public void networkDisConnected(int a_NetworkType) {
    }

    /**
     * Function to check if we have to retry request right now
     * 
     * @param a_ResponseCode response or error code
     * @return True if the request must be retried immediately
     */
    private boolean checkRetryNow(int a_ResponseCode) {
        // This code means resubmit at once instead of waiting for a network event.
        return 26 == a_ResponseCode;
    }

}
