package com.bridato.lcc.dv.user.useruid.content.query;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.dv.model.ContentChallengeResponses;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Posts to loginPrefix followed by user/{userUid}/content/query/response, carrying a
 * ContentChallengeResponses object supplied per call.
 */
public class Response
{
	private RESTDispatcher dispatcher;
	private HttpUtils httpUtils;
	private String userName;
	private String password;
	private UriBuilder uriBuilder;
	private Hashtable pathParams;
	public Response( RESTDispatcher dispatcher, HttpUtils utils, String loginPrefix, String loginUid, String loginPwd, String userUid)
	{
		this.dispatcher = dispatcher;
		this.httpUtils = utils;
		userName = null;
		password = null;
		uriBuilder = new UriBuilder( utils);
		uriBuilder.addPathSegment( loginPrefix);
		uriBuilder.addPathSegment( "user/{userUid}/content/query/response");
		pathParams = new Hashtable();
		pathParams.put( "userUid", userUid);
	}
	/**
	 * There are no query parameters, so qparams is always null. responses is the object handed to the
	 * dispatcher, and a null value is passed on as it is.
	 */
	public final RESTOperation sendQueryResponse( boolean debug, Object requestData, RESTCallback callback, String contentType, ContentChallengeResponses responses, String accept)
	{
		KeyValuePair[] qparams = null;
		KeyValuePair[] header = null;
		String method = "POST" ;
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
		// This differs from the plain POST in Query: newPostObjectOperation takes responses ahead of
		// the query pairs, path and header.
		return dispatcher.newPostObjectOperation( false, responses, qparams, path, header, accept, contentType, requestData, callback);
	}
}
