/*
 * Login failure exception that carries the server's Errors model and turns each contained error
 * into text in toString; when the Errors is null it prints like its parent class.
 */
package com.minonia.auth.atp;

import com.bridato.lcc.atp.model.Errors;

import java.util.Vector;

public class AtpExceptions$AtpLoginUnauthorizedException extends AtpExceptions$AtpLoginException
{
	public AtpExceptions$AtpLoginUnauthorizedException(Errors errors)
	{
		super();
		mErrors = errors;
	}
	
	public Errors getErrors()
	{
		return mErrors;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Throwable#toString()
	 */
	@Override
	public String toString()
	{
		if (mErrors == null)
			return super.toString();
		
		StringBuffer sb = new StringBuffer();
		Vector errors = mErrors.getErrors();
		for (int i = 0; i < errors.size(); i++)
		{
			com.bridato.lcc.atp.model.Error error = (com.bridato.lcc.atp.model.Error) errors.elementAt(i);
			// For the first entry this appends, for example, "Error[0], code: c, message: m;", and
			// later entries follow directly after it.
			sb.append(String.format("Error[%d], code: %s, message: %s;", i, error.getCode(), error.getMessage()));
		}
		
		String name = this.getClass().getName();
		// An Errors with an empty list prints as only the class name.
		if (sb.length() == 0)
			return name;
		else
			return name + ": " + sb.toString();
	}

	private static final long serialVersionUID = -1141778673867543976L;

	private final Errors mErrors;
}
