/*
 * Records the outcome of a login call. onResponse stores the response and sets success. onError
 * keeps the throwable, and for an LCCException it captures any Errors payload and uses the status
 * code to decide whether the failure is a client error.
 */
package com.minonia.auth.atp;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCException;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.atp.model.Errors;

public class AtpHelper$LoginResult implements LCCCallback
{
	@Override
	public final void onError(Throwable t)
	{
		exception = t;
		
		if (exception != null && exception instanceof LCCException)
		{
			LCCException lccException = (LCCException) exception;
			int statusCode = lccException.getStatusCode();
            if (lccException.getObject() instanceof Errors) {
                errors = (Errors) lccException.getObject();
            }
			
			// helper must be assigned before an LCCException arrives, since its log is used here.
			helper.log.debug("AtpHelper", "LoginResult, statusCode=%d", Integer.valueOf(statusCode));
			
			// Any 4xx status, such as 401, sets clientError; 5xx and other codes leave it false.
			if (statusCode >= 400 && statusCode < 500)
			{
				// this is an error -- make note of it
				clientError = true;
			}
		}
	}

	@Override
	public final void onResponse(LCCResponse response)
	{
		this.response = response;
		this.success = true;
	}

	AtpHelper helper;
	
	protected boolean success;
	protected boolean clientError;
	protected Throwable exception;
	protected LCCResponse response;
	protected Errors errors;
}
