/*
 * Holds one path, loginPrefix plus "user/{userUid}/repository/{repository}", with both
 * placeholders bound in the constructor, and issues DELETE, GET or POST on it. Each method builds
 * its own query pairs, expands the path, asks httpUtils for an Authorization value from method,
 * path and pairs, and passes the result to the matching dispatcher factory. Instances share no
 * state beyond these fields and may call the methods in any order.
 */
package com.bridato.lcc.dv.user.useruid.repository;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

public class Repository
{
	private RESTDispatcher dispatcher;
	private HttpUtils httpUtils;
	private String userName;
	private String password;
	private UriBuilder uriBuilder;
	private Hashtable pathParams;
	public Repository( RESTDispatcher dispatcher, HttpUtils utils, String loginPrefix, String loginUid, String loginPwd, String repository, String userUid)
	{
		this.dispatcher = dispatcher;
		this.httpUtils = utils;
		// Never assigned again, so every authorization lookup in this class gets null credentials.
		userName = null;
		password = null;
		uriBuilder = new UriBuilder( utils);
		uriBuilder.addPathSegment( loginPrefix);
		// Both placeholders need a matching key in pathParams; the two put calls below supply
		// "userUid" and "repository".
		uriBuilder.addPathSegment( "user/{userUid}/repository/{repository}");
		pathParams = new Hashtable();
		pathParams.put( "userUid", userUid);
		pathParams.put( "repository", repository);
	}
	/**
	 * Sends DELETE with no query pairs, so qparams is always null. accept and contentType are forwarded
	 * to the dispatcher in that order.
	 */
	public final RESTOperation deleteRepository( boolean debug, Object requestData, RESTCallback callback, String contentType, String accept)
	{
		KeyValuePair[] qparams = null;
		KeyValuePair[] header = null;
		// Used only in the authorization lookup; the DELETE itself comes from newDeleteOperation.
		String method = "DELETE" ;
		Vector qpairs = new Vector();
		Vector hpairs = new Vector();
		if (qpairs.size() > 0)
		{
			qparams = new KeyValuePair[qpairs.size()];
			for(int i = 0; i < qpairs.size(); i++)
				qparams[i] = (KeyValuePair)qpairs.elementAt( i);

		}
		String path = uriBuilder.buildUri( pathParams, null);
		// The header is recomputed per call because its inputs include the method, which differs
		// between the three operations.
		String hstr = httpUtils.getAuthorizationHeader( method, path, qparams, userName, password);
		if (hstr != null)
			hpairs.addElement( new KeyValuePair( "Authorization" , hstr));

		if (hpairs.size() > 0)
		{
			header = new KeyValuePair[hpairs.size()];
			for(int i = 0; i < hpairs.size(); i++)
				header[i] = (KeyValuePair)hpairs.elementAt( i);

		}
		return dispatcher.newDeleteOperation( false, qparams, path, header, accept, contentType, requestData, callback);
	}
	/**
	 * Sends GET on the same path with no query pairs. accept and contentType are forwarded in that order.
	 */
	public final RESTOperation getRepository( boolean debug, Object requestData, RESTCallback callback, String contentType, String reserved, String accept)
	{
		KeyValuePair[] qparams = null;
		KeyValuePair[] header = null;
		// Each operation sets its own method, so the Authorization value for GET can differ from
		// the one for DELETE on the same path.
		String method = "GET" ;
		Vector qpairs = new Vector();
		Vector hpairs = new Vector();
		if (qpairs.size() > 0)
		{
			qparams = new KeyValuePair[qpairs.size()];
			for(int i = 0; i < qpairs.size(); i++)
				qparams[i] = (KeyValuePair)qpairs.elementAt( i);

		}
		String path = uriBuilder.buildUri( pathParams, null);
		String hstr = httpUtils.getAuthorizationHeader( method, path, qparams, userName, password);
		if (hstr != null)
			hpairs.addElement( new KeyValuePair( "Authorization" , hstr));

		if (hpairs.size() > 0)
		{
			header = new KeyValuePair[hpairs.size()];
			for(int i = 0; i < hpairs.size(); i++)
				header[i] = (KeyValuePair)hpairs.elementAt( i);

		}
		// Same argument order as the DELETE and POST calls, with the first argument fixed to
		// false.
		return dispatcher.newGetOperation( false, qparams, path, header, accept, contentType, requestData, callback);
	}
	/**
	 * name becomes the "name" query pair only when it is non-null. Without it the POST has no
	 * query pairs and qparams stays null.
	 */
	public final RESTOperation createRepository( boolean debug, Object requestData, RESTCallback callback, String contentType, String name, String accept)
	{
		KeyValuePair[] qparams = null;
		KeyValuePair[] header = null;
		// Passed to getAuthorizationHeader; the POST comes from calling newPostOperation.
		String method = "POST" ;
		Vector qpairs = new Vector();
		Vector hpairs = new Vector();
		if (name != null)
			qpairs.addElement( new KeyValuePair( "name", name));

		if (qpairs.size() > 0)
		{
			qparams = new KeyValuePair[qpairs.size()];
			for(int i = 0; i < qpairs.size(); i++)
				qparams[i] = (KeyValuePair)qpairs.elementAt( i);

		}
		String path = uriBuilder.buildUri( pathParams, null);
		// With name set, qparams holds one pair and it is part of the authorization input.
		String hstr = httpUtils.getAuthorizationHeader( method, path, qparams, userName, password);
		if (hstr != null)
			hpairs.addElement( new KeyValuePair( "Authorization" , hstr));

		if (hpairs.size() > 0)
		{
			header = new KeyValuePair[hpairs.size()];
			for(int i = 0; i < hpairs.size(); i++)
				header[i] = (KeyValuePair)hpairs.elementAt( i);

		}
		// requestData and callback go to the dispatcher unchanged, as in the other two operations.
		return dispatcher.newPostOperation( false, qparams, path, header, accept, contentType, requestData, callback);
	}
}
