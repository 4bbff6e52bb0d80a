/*
 * Carries a code, a message and a wrapped exception for thumbnail failures. getMessage returns the
 * stored message instead of the superclass one, so the single String constructor, which the
 * retriever uses with texts such as operation failed, leaves the message null and stores the text
 * as the code.
 */
package com.minonia.thumbnails;

public class ThumbnailModelException extends Exception {
	private static final long serialVersionUID = 5866986850346713323L;
	public static final String ERR_URL = "err_url";
    private String mCode, mMessage;
    private Exception mException;        

    public ThumbnailModelException(String code, String message, Exception exception) {
        mCode = code;
        mMessage = message;
        mException = exception;
    }
    
    public ThumbnailModelException(String code) {
        mCode = code;
    }
    
    /**
     * The int is stored as its decimal string, so 404 becomes the code "404".
     */
    public ThumbnailModelException(int code) {
        this(String.valueOf(code), null, null);
    }

    /**
     * Keeps the nested code when the cause is another ThumbnailModelException and uses "0"
     * otherwise; a null argument throws NullPointerException at getMessage.
     */
    public ThumbnailModelException(Exception exception) {
        mException = exception;
        mMessage = exception.getMessage();
        if(exception instanceof ThumbnailModelException) {
            mCode = ((ThumbnailModelException)exception).getCode();
        }
        else {
            mCode = "0";
        }
    }
    
    public String getCode() {
        return mCode;
    }
    
    public String getMessage() {
        return mMessage;
    }
    
    public Exception getException() {
        return mException;
    }    
}
