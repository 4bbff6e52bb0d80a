/*
 * Builds REST operations for a user's repository at user/{userUid}/repository. createRepository
 * posts name and type as query parameters, updateRepository posts a model bean as the body, and
 * getRepository issues a plain GET. All three use the path template and userUid bound in the
 * constructor and follow the same sequence. They collect query pairs, expand the URI, ask
 * httpUtils for an Authorization value over the method, URI and pairs, add that header if one is
 * returned, and hand everything to the dispatcher. The credential fields are only ever assigned
 * null in this class, so every authorization request carries null credentials.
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
 * Repository operations
 *
 */
public class Repository {
    
    /** RESTDispatcher instance */
    private RESTDispatcher dispatcher;
    private HttpUtils httpUtils;
    private String authUser;
    private String authPassword;
    private UriBuilder uriBuilder;
    /**
     * Holds the single userUid binding for the path placeholder; it is set in the constructor and
     * only read afterwards by all three methods.
     */
    private Hashtable uriParams;
    
    public Repository(RESTDispatcher dispatcher, HttpUtils httpUtils, String baseUrl, String transactionId, String sessionId, String userUid) {

        this.dispatcher = dispatcher;
        this.httpUtils = httpUtils;
        
        this.authUser = null;
        this.authPassword = null;
        
        uriBuilder = new UriBuilder(this.httpUtils);
        uriBuilder.addPathSegment(baseUrl);
        uriBuilder.addPathSegment("user/{userUid}/repository");
        
        uriParams = new Hashtable();

        // Hashtable rejects null values, so a null userUid throws NullPointerException before the
        // object is usable.
        uriParams.put("userUid", userUid);
    }
    
    
    public final RESTOperation createRepository(
            boolean multipart, Object context, RESTCallback cb, 
            String contentType, 
            String name, 
            String type, 
            String accept) {
        
        // name is checked first, so a null name throws IllegalArgumentException before any pair or
        // URI is built.
        if (name == null) {
            throw new IllegalArgumentException("Parameter String name is required and must not be null");
        }
        
        Vector queryParamsVector = new Vector();
        Vector headerParamsVector = new Vector();
        KeyValuePair[] queryParams = null;
        KeyValuePair[] headerParams = null;
        
        if (null != name) {
            queryParamsVector.addElement(new KeyValuePair("name", name));
        }
        
        // type is optional and follows name. For example, name "docs" with type null gives
        // [name=docs], and with type "t1" gives [name=docs, type=t1].
        if (null != type) {
            queryParamsVector.addElement(new KeyValuePair("type", type));
        }
        
        if (queryParamsVector.size() > 0 ) {
            queryParams = new KeyValuePair[queryParamsVector.size()];
            
            for (int i = 0; i < queryParamsVector.size(); i++) {
                queryParams[i] = (KeyValuePair)queryParamsVector.elementAt(i);
            }
        }
        
        String uri = this.uriBuilder.buildUri(this.uriParams, null);

        // The POST authorization value is derived from the same URI and query pairs that are then
        // handed to newPostOperation.
        String authorization = this.httpUtils.getAuthorizationHeader("POST", uri, queryParams, this.authUser, this.authPassword);
        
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
            
        return this.dispatcher.newPostOperation(
                false, 
                queryParams, 
                uri, 
                headerParams, 
                accept, 
                contentType, 
                context, 
                cb);    

    }

    /**
     * Sends bean as the body through newPostObjectOperation. No query parameters are added, so queryParams is
     * always null. bean is not passed to getAuthorization, so it is not among what that call sees.
     */
    public final RESTOperation updateRepository(
            boolean multipart, Object context, RESTCallback cb, 
            String contentType,  
            com.bridato.lcc.dv.model.Repository bean, 
            String accept) {
 
        Vector queryParamsVector = new Vector();
        Vector headerParamsVector = new Vector();
        KeyValuePair[] queryParams = null;
        KeyValuePair[] headerParams = null;
        
              
        if (queryParamsVector.size() > 0 ) {
            queryParams = new KeyValuePair[queryParamsVector.size()];
            
            for (int i = 0; i < queryParamsVector.size(); i++) {
                queryParams[i] = (KeyValuePair)queryParamsVector.elementAt(i);
            }
        }
        
        String uri = this.uriBuilder.buildUri(this.uriParams, null);

        String authorization = this.httpUtils.getAuthorizationHeader("POST", uri, queryParams, this.authUser, this.authPassword);
        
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
            
        // bean travels as the body object; how it is written onto the request is left to
        // newPostObjectOperation.
        return this.dispatcher.newPostObjectOperation(
                false, 
                bean, 
                queryParams, 
                uri, 
                headerParams, 
                accept, 
                contentType, 
                context, 
                cb); 
      
    }


    /**
     * Reads the repository with a GET that collects no query pairs, so queryParams is null for
     * both the authorization call and newGetOperation.
     */
    public final RESTOperation getRepository(
            boolean multipart,
            Object context,
            RESTCallback cb,
            String contentType,
            String environmentVersion,
            String accept) {

        Vector queryParamsVector = new Vector();
        Vector headerParamsVector = new Vector();
        KeyValuePair[] queryParams = null;
        KeyValuePair[] headerParams = null;

        if (queryParamsVector.size() > 0) {
            queryParams = new KeyValuePair[queryParamsVector.size()];

            for (int i = 0; i < queryParamsVector.size(); i++) {
                queryParams[i] = (KeyValuePair)queryParamsVector.elementAt(i);
            }
        }

        String uri = this.uriBuilder.buildUri(this.uriParams, null);

        // GET and POST here expand the same URI from the shared uriBuilder; only the method string
        // and the dispatcher call differ.
        String authorization = this.httpUtils.getAuthorizationHeader("GET", uri, queryParams, this.authUser,
                this.authPassword);

        if (null != authorization) {
            KeyValuePair authorizationHeader = new KeyValuePair(
                    "Authorization", authorization);

            headerParamsVector.addElement(authorizationHeader);
        }

        if (headerParamsVector.size() > 0) {
            headerParams = new KeyValuePair[headerParamsVector.size()];

            for (int i = 0; i < headerParamsVector.size(); i++) {
                headerParams[i] = (KeyValuePair)headerParamsVector.elementAt(i);
            }
        }

        // contentType, accept, context and cb are forwarded unchanged, in the same argument order
        // the other GET builders in this package use.
        return this.dispatcher.newGetOperation(false, queryParams, uri, headerParams, accept, contentType,
                context, cb);

    }
}
