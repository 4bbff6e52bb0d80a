/*
 * Sends one POST to loginPrefix plus "user/{userUid}/content/query", with userUid bound when the
 * object is built. queryContent turns the checksums into query pairs, expands the path, asks
 * httpUtils for an Authorization value from method, path and pairs, and hands them with
 * requestData to the dispatcher.
 */
package com.bridato.lcc.dv.user.useruid.content;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

public class Query
{
	private RESTDispatcher dispatcher;
	private HttpUtils httpUtils;
	private String userName;
	private String password;
	private UriBuilder uriBuilder;
	private Hashtable pathParams;
	public Query( RESTDispatcher dispatcher, HttpUtils utils, String loginPrefix, String loginUid, String loginPwd, String userUid)
	{
		this.dispatcher = dispatcher;
		this.httpUtils = utils;
		userName = null;
		password = null;
		uriBuilder = new UriBuilder( utils);
		uriBuilder.addPathSegment( loginPrefix);
		uriBuilder.addPathSegment( "user/{userUid}/content/query");
		pathParams = new Hashtable();
		pathParams.put( "userUid", userUid);
	}
	/**
	 * One "checksum" pair is sent for each element of checksums, in order. A null or empty array
	 * sends none.
	 */
	public final RESTOperation queryContent( boolean debug, Object requestData, RESTCallback callback, String contentType, String[] checksums, String accept)
	{
		KeyValuePair[] qparams = null;
		KeyValuePair[] header = null;
		// The method string only feeds the authorization lookup; the POST itself comes from
		// calling newPostOperation.
		String method = "POST" ;
		Vector qpairs = new Vector();
		Vector hpairs = new Vector();
		if (checksums != null)
			for(int i = 0; i < checksums.length; i++)
				qpairs.addElement( new KeyValuePair( "checksum", checksums[i]));

		if (qpairs.size() > 0)
		{
			qparams = new KeyValuePair[qpairs.size()];
			for(int i = 0; i < qpairs.size(); i++)
				qparams[i] = (KeyValuePair)qpairs.elementAt( i);

		}
		// Path and qparams are final before the header call, which takes both.
		String path = uriBuilder.buildUri( pathParams, null);
		String hstr = httpUtils.getAuthorizationHeader( method, path, qparams, userName, password);
		// A null result adds no pair, so header is passed as null.
		if (hstr != null)
			hpairs.addElement( new KeyValuePair( "Authorization" , hstr));

		if (hpairs.size() > 0)
		{
			header = new KeyValuePair[hpairs.size()];
			for(int i = 0; i < hpairs.size(); i++)
				header[i] = (KeyValuePair)hpairs.elementAt( i);

		}
		// accept comes before contentType in this call.
		return dispatcher.newPostOperation( false, qparams, path, header, accept, contentType, requestData, callback);
	}
}
