/*
 * Sends one GET with no query pairs to the path made from loginPrefix and "user/{userUid}/usage",
 * with userUid bound in the constructor. The header step passes method, path and null credentials
 * to httpUtils, adds an Authorization pair only when one is returned, and hands the request to the
 * dispatcher.
 */
package com.bridato.lcc.dv.user.useruid;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

public class Usage
{
	private RESTDispatcher dispatcher;
	private HttpUtils httpUtils;
	private String userName;
	private String password;
	private UriBuilder uriBuilder;
	private Hashtable pathParams;
	public Usage( RESTDispatcher dispatcher, HttpUtils utils, String loginPrefix, String loginUid, String loginPwd, String userUid)
	{
		this.dispatcher = dispatcher;
		this.httpUtils = utils;
		// Neither is assigned again, so the authorization lookup always gets null credentials.
		userName = null;
		password = null;
		uriBuilder = new UriBuilder( utils);
		uriBuilder.addPathSegment( loginPrefix);
		// The placeholder name must match the "userUid" key in pathParams.
		uriBuilder.addPathSegment( "user/{userUid}/usage");
		pathParams = new Hashtable();
		pathParams.put( "userUid", userUid);
	}
	/**
	 * No query pairs are ever added, so qparams is always null. Only accept and contentType are forwarded
	 * with the path.
	 */
	public final RESTOperation getUsage( boolean debug, Object requestData, RESTCallback callback, String contentType, String reserved, String accept)
	{
		KeyValuePair[] qparams = null;
		KeyValuePair[] header = null;
		String method = "GET" ;
		Vector qpairs = new Vector();
		Vector hpairs = new Vector();
		if (qpairs.size() > 0)
		{
			qparams = new KeyValuePair[qpairs.size()];
			for(int i = 0; i < qpairs.size(); i++)
				qparams[i] = (KeyValuePair)qpairs.elementAt( i);

		}
		// Built before the header, since getAuthorizationHeader needs the path.
		String path = uriBuilder.buildUri( pathParams, null);
		String hstr = httpUtils.getAuthorizationHeader( method, path, qparams, userName, password);
		// When no Authorization value comes back, header stays null.
		if (hstr != null)
			hpairs.addElement( new KeyValuePair( "Authorization" , hstr));

		if (hpairs.size() > 0)
		{
			header = new KeyValuePair[hpairs.size()];
			for(int i = 0; i < hpairs.size(); i++)
				header[i] = (KeyValuePair)hpairs.elementAt( i);

		}
		return dispatcher.newGetOperation( false, qparams, path, header, accept, contentType, requestData, callback);
	}
}
