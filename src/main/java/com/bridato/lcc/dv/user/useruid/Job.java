/*
 * Builds a GET operation for a job at user/{userUid}/job, optionally narrowed by a uid query
 * parameter. The constructor binds the path template and userUid once. getJob collects the query
 * pair, expands the URI, asks httpUtils for an Authorization value, and returns the dispatcher's
 * GET operation.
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

/**
 * Job description
 *
 */
public class Job {
    
    /** RESTDispatcher instance */
    private RESTDispatcher dispatcher;
    private HttpUtils httpUtils;
    private String authUser;
    private String authPassword;
    private UriBuilder uriBuilder;
    private Hashtable uriParams;
    
    public Job(RESTDispatcher _dispatcher, HttpUtils httpUtils, String baseUrl, String transactionId, String sessionId, String userUid) {

        this.dispatcher = _dispatcher;
        this.httpUtils = httpUtils;
        
        this.authUser = null;
        this.authPassword = null;
        
        uriBuilder = new UriBuilder(this.httpUtils);
        uriBuilder.addPathSegment(baseUrl);
        uriBuilder.addPathSegment("user/{userUid}/job");
        
        uriParams = new Hashtable();
        
        // Hashtable rejects null values, so a null userUid throws NullPointerException from the
        // constructor.
        uriParams.put("userUid", userUid);
    }
    
    
    public final RESTOperation getJob(
            boolean multipart, 
            Object context, 
            RESTCallback cb, 
            String contentType, 
            String uid, 
            String ns, 
            String accept) {
        
        Vector queryParamsVector = new Vector();
        Vector headerParamsVector = new Vector();
        KeyValuePair[] queryParams = null;
        KeyValuePair[] headerParams = null;
        
        // With uid null nothing is collected and queryParams stays null; otherwise it becomes a
        // one-element array, e.g. uid "j7" gives [uid=j7].
        if (null != uid) {
            queryParamsVector.addElement(new KeyValuePair("uid", uid));
        }
        
        if (queryParamsVector.size() > 0 ) {
            queryParams = new KeyValuePair[queryParamsVector.size()];
            
            for (int i = 0; i < queryParamsVector.size(); i++) {
                queryParams[i] = (KeyValuePair)queryParamsVector.elementAt(i);
            }
        }
        
        // The expanded URI holds only the path. The query pairs are passed separately, both to the
        // authorization call and to the dispatcher.
        String uri = this.uriBuilder.buildUri(this.uriParams, null);

        String authorization = this.httpUtils.getAuthorizationHeader("GET", uri, queryParams, this.authUser, this.authPassword);
        
        // The Authorization header is added only when a value comes back; otherwise headerParams
        // is passed as null.
        if (null != authorization) {
            KeyValuePair authorizationHeader = new KeyValuePair("Authorization", authorization);
                    
            headerParamsVector.addElement(authorizationHeader);
        }

        if (headerParamsVector.size() > 0 ) {
            headerParams = new KeyValuePair[headerParamsVector.size()];
            
            for (int i = 0; i < headerParamsVector.size(); i++) {
                headerParams[i] = (KeyValuePair)headerParamsVector.elementAt(i);
            }
        }
            
        return this.dispatcher.newGetOperation(
                false, 
                queryParams, 
                uri, 
                headerParams, 
                accept, 
                contentType, 
                context, 
                cb);    

    }
   
}
