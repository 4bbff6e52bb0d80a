package com.bridato.lcc.util;

import com.bridato.lcc.LCCException;
import com.bridato.rest.RESTException;

/**
 * Maps a Throwable to another one.
 */
public class ThrowableMapper {

    /**
     * Map only {@link RESTException} exceptions to {@link com.bridato.lcc.LCCException}
     * @param throwable the throwable raised.
     * @return a throwable
     */
    public static Throwable mapThrowable(Throwable throwable) {
        // Anything other than a RESTException, including null, is returned as is; a RESTException
        // is wrapped in a new LCCException, not thrown.
        Throwable result = throwable;
        if (throwable instanceof RESTException) {
            RESTException restThrowable = (RESTException) throwable;
            result = new LCCException(restThrowable);
        }
        return result;
    }

}
