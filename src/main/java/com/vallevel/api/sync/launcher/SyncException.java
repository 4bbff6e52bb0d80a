package com.vallevel.api.sync.launcher;

import android.text.TextUtils;

import com.vallevel.api.ApiException;

/**
 * SyncException is the class to be used as type for any exception that will be
 * pick as error for an SyncLuncher method. The id of the exception tells which
 * specific error occured.
 */
public class SyncException
    extends ApiException
{
    /**
     * The TAG facility
     */
     private static final String TAG = "SyncException - ";

    /**
     * The database is null or does not exist.
     */
    public final static int INVALID_DATABASE = 5;

    /**
     * There is not valid account for that database
     */
    public final static int INVALID_ACCOUNT = 6;

    /**
     * The database is not declared in the servicefactory SDK file.
     */
    public final static int NOT_DECLARED_DATABASE = 7;

    /**
     * An API method called has not been allowed because the service has not started.
     */
    public final static int SERVICE_UNAVAILABLE = 8;

    /**
     * The synchronization can't start since none of the
     * databases specified with the addDatabase method has
     * been previously registered.
     */
    public final static int SYNC_CANNOT_START = 9;
    
    /**
     * The specified URL is invalid.
     */
    public final static int INVALID_URL = 10;
    
    /**
     * The scheduling parameters are invalid.
     */
    public final static int INVALID_SCHEDULE_PARAMETER = 11;
    
    /**
     * Serialized instances only read back while this value matches on both sides.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Construct an exception.
     * @param id The id of this exception based on the static variable of this type of exception.
     */
    public SyncException(int id)
    {
        // The id is kept by ApiException and read back here as _id to pick the default message.
        super(id);
    }

    /**
     * Returns the message set on ApiException when it is not empty. Otherwise a default text is
     * chosen from the id, built once and kept in _message, so later calls return the same text.
     */
    @Override
    public String getMessage()
    {

    	String superMsg = super.getMessage();
        if (TextUtils.isEmpty(superMsg))
        {
        	// Build a default message from the id when none has been set
        	if (TextUtils.isEmpty(_message))
        	{
	        	// Only ids 5 to 11 have their own text. Any other id gets the default text, which
	        	// quotes the id; for example id 3 ends with "errorType = 3".
	        	switch (_id)
	            {
		            case SyncException.INVALID_DATABASE:
		                _message = "The database you entered is null or does not exist";
		                break;
		            case SyncException.INVALID_ACCOUNT:
		                _message = "There is no account in database";
		                break;
		            case SyncException.NOT_DECLARED_DATABASE:
		                _message = "The database you entered is not declared in the servicefactory SDK file";
		                break;
		            case SyncException.SERVICE_UNAVAILABLE:
		                _message = "The service has not started yet. No action can be run for now.";
		                break;
		            case SyncException.SYNC_CANNOT_START:
		                _message = "The synchronization cannot start. None of the specified databases has " +
		                		"been previously registered.";
		                break;
		            case SyncException.INVALID_URL:
		                _message = "The URL is invalid";
		                break;
		            case SyncException.INVALID_SCHEDULE_PARAMETER:
		                _message = "the Schedule parametr are invalid, check that setScheduling has been correctly called";
		                break;
		            default:
		                _message = "An unknown error occured! Please check error logs for more" +
		                		" information - errorType = " + _id;
		                break;
	            }
        	}
            return _message;
        }
        else
        {
            return super.getMessage(); 
        }
    }
    
}
