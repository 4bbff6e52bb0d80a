/*
 * Sends one GET request against a path fixed when the object is built: the constructor joins
 * loginPrefix with "user/{userUid}/trash" and binds userUid, and getTrash turns each non-null
 * filter argument into a query pair. getTrash then expands the path, asks httpUtils for an
 * Authorization value from the method, path and query pairs, and passes it all to the dispatcher.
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

public class Trash
{
	private RESTDispatcher dispatcher;
	private HttpUtils httpUtils;
	private String userName;
	private String password;
	private UriBuilder uriBuilder;
	private Hashtable pathParams;
	public Trash( RESTDispatcher dispatcher, HttpUtils utils, String loginPrefix, String loginUid, String loginPwd, String userUid)
	{
		this.dispatcher = dispatcher;
		this.httpUtils = utils;
		// Nothing in this class assigns these again, so getAuthorizationHeader always receives
		// null for both.
		userName = null;
		password = null;
		uriBuilder = new UriBuilder( utils);
		uriBuilder.addPathSegment( loginPrefix);
		// The {userUid} placeholder matches the key put into pathParams below.
		uriBuilder.addPathSegment( "user/{userUid}/trash");
		pathParams = new Hashtable();
		pathParams.put( "userUid", userUid);
	}
	public final RESTOperation getTrash( boolean debug, Object requestData, RESTCallback callback, String contentType, String[] repositories, String sort, String start, String count, String filter, String deep, String reserved, String accept)
	{
		KeyValuePair[] qparams = null;
		KeyValuePair[] header = null;
		String method = "GET" ;
		Vector qpairs = new Vector();
		Vector hpairs = new Vector();
		// Each element adds its own "repository" pair in array order, so ["a","b"] sends
		// repository=a then repository=b; a null array adds nothing.
		if (repositories != null)
			for(int i = 0; i < repositories.length; i++)
				qpairs.addElement( new KeyValuePair( "repository", repositories[i]));

		if (sort != null)
			qpairs.addElement( new KeyValuePair( "sort", sort));

		if (start != null)
			qpairs.addElement( new KeyValuePair( "start", start));

		if (count != null)
			qpairs.addElement( new KeyValuePair( "count", count));

		if (filter != null)
			qpairs.addElement( new KeyValuePair( "filter", filter));

		if (deep != null)
			qpairs.addElement( new KeyValuePair( "deep", deep));

		// If every filter argument is null, qparams stays null rather than an empty array, and
		// that null reaches both the header call and the dispatcher.
		if (qpairs.size() > 0)
		{
			qparams = new KeyValuePair[qpairs.size()];
			for(int i = 0; i < qpairs.size(); i++)
				qparams[i] = (KeyValuePair)qpairs.elementAt( i);

		}
		// The path must exist before the header step, because getAuthorizationHeader takes the
		// method, path and query pairs.
		String path = uriBuilder.buildUri( pathParams, null);
		String hstr = httpUtils.getAuthorizationHeader( method, path, qparams, userName, password);
		// A null result leaves hpairs empty, so header stays null.
		if (hstr != null)
			hpairs.addElement( new KeyValuePair( "Authorization" , hstr));

		if (hpairs.size() > 0)
		{
			header = new KeyValuePair[hpairs.size()];
			for(int i = 0; i < hpairs.size(); i++)
				header[i] = (KeyValuePair)hpairs.elementAt( i);

		}
		// accept comes before contentType here; swapping them would send each value in the other's
		// role.
		return dispatcher.newGetOperation( false, qparams, path, header, accept, contentType, requestData, callback);
	}
}
