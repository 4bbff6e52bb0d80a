package com.vallevel.api;

import android.text.TextUtils;

import com.vallevel.app.CoreConfig;

/** Exception manager of onmobile's API */
@SuppressWarnings("javadoc")
public class ApiException extends Exception {

    /**
     * Changing this breaks deserialization of instances serialized under the old value.
     */
    private static final long serialVersionUID = 0x2L;
    private static final String TAG = "ApiException - ";

    /** The instance are invalid or not previsously created */
    public final static int INVALID_INSTANCE = 1;
    /** The permission is missing: */
    public final static int MISSING_PERMISSION = 2;
    /** One or more parameters are invalid */
    public final static int INVALID_PARAMETER = 3;
    /** There is no registered observer */
    public final static int NO_REGISTERED_OBSERVER = 4;

    /**
     * Stays 0 when built from a Throwable, which getMessage reports as an unknown error.
     */
    protected int _id; // The type of Exception
    protected String _message;

    public ApiException(String description, Throwable throwable) {
        super(description, throwable);
    }

    /**
     * When the cause is non-null, the super message becomes cause.toString(), so getMessage
     * returns that instead of an error-type text.
     */
    public ApiException(Throwable throwable) {
        super(throwable);
    }

    /** Constructs a new api exception for the specified error type */
    public ApiException(int errorType) {
        super();
        this._id = errorType;
    }

    /** Constructs a new api exception for the specified error type and message */
    public ApiException(int errorType, String message) {
        super(message);
        this._id = errorType;
        this._message = message;
    }

    /** Return the type of the error */
    public int getErrorType() {
        return _id;
    }

    @Override
    public String getMessage() {
        // A message given to the superclass wins. Otherwise the text for _id is filled in on first
        // call and kept in _message.
        String message = null;

        if (TextUtils.isEmpty(super.getMessage())) {
            if (TextUtils.isEmpty(_message)) {
                switch (_id) {
                    case ApiException.INVALID_INSTANCE:
                        _message = "The instance are invalid or not previsously created";
                        break;
                    case ApiException.MISSING_PERMISSION:
                        _message = "The permission is missing:";
                        break;
                    case ApiException.INVALID_PARAMETER:
                        _message = "One or more parameters are invalid";
                        break;
                    case ApiException.NO_REGISTERED_OBSERVER:
                        _message = "There is no registered observer";
                        break;
                    default:
                        _message = "An unknown error occured! Please check error logs for more information - errorType = " + _id;
                        break;
                }
            }
            message = _message;
        } else {
            message = super.getMessage();
        }

        return message;
    }
}
