package com.minonia.auth.atp;

import com.minonia.util.Log;

/**
 * Signs in to ATP; its LoginResult records the answer of a login request.
 */
public class AtpHelper
{
	final Log log;

	public AtpHelper(Log log)
	{
		this.log = log;
	}

	/**
	 * @return a result to hand to the login request as its callback
	 */
	public final AtpHelper$LoginResult newLoginResult()
	{
		AtpHelper$LoginResult result = new AtpHelper$LoginResult();
		result.helper = this;
		return result;
	}
}
