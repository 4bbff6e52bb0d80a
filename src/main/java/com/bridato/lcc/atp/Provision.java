/*
 * Builds and sends the HTTP POST for a provisioning request. The constructor fixes the request
 * path once, as the apiPath segment followed by a "provision" segment, and starts an empty
 * query-parameter table. requestProvision then gathers its non-null arguments into form parameters
 * and up to two custom headers, and builds the URI. It asks httpUtils for an Authorization header
 * from the method, URI, form parameters and stored credentials, and hands everything to the
 * dispatcher, which returns the RESTOperation. Nothing in the class assigns username or password
 * after the constructor nulls them.
 */
package com.bridato.lcc.atp;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

public class Provision
{
  private RESTDispatcher dispatcher;
  /**
   * Segments are added once in the constructor and the same builder is reused for every request.
   */
  private UriBuilder uriBuilder;
  /**
   * Stays empty, so every call builds the same URI.
   */
  private Hashtable queryParams;
  private HttpUtils httpUtils;
  private String username;
  private String password;

  public Provision(RESTDispatcher dispatcher, HttpUtils httpUtils, String apiPath, String applicationIdentifier, String scopeService)
  {
    this.dispatcher = dispatcher;
    this.httpUtils = httpUtils;
    this.username = null;
    this.password = null;
    this.uriBuilder = new UriBuilder(httpUtils);
    this.uriBuilder.addPathSegment(apiPath);
    this.uriBuilder.addPathSegment("provision");

    this.queryParams = new Hashtable();
  }

  public final RESTOperation requestProvision(boolean blocking, Object userData, RESTCallback callback, String reserved, String applicationIdentifier, String scopeService, String provisionType, String provisionVerificationFlow, String grantType, String phoneNumber, String email, String uniqueId, String accountType, String registrationUsername, String accountPassword, String tenantId, String contentType)
  {
    // These two are the only required arguments; any other null argument is simply left out of the
    // request.
    if (provisionType == null)
      throw new IllegalArgumentException("Parameter String provisionType is required and must not be null");
    if (provisionVerificationFlow == null) {
      throw new IllegalArgumentException("Parameter String provisionVerificationFlow is required and must not be null");
    }

    // The order of addElement calls fixes the order of the form array, which is also the order the
    // signer receives.
    Vector formParams = new Vector();
    Vector headers = new Vector();

    if (provisionType != null)
      formParams.addElement(new KeyValuePair("provision_type", provisionType));
    if (provisionVerificationFlow != null)
      formParams.addElement(new KeyValuePair("provision_verification_flow", provisionVerificationFlow));
    if (grantType != null)
      formParams.addElement(new KeyValuePair("grant_type", grantType));
    if (phoneNumber != null)
      formParams.addElement(new KeyValuePair("phoneNumber", phoneNumber));
    if (email != null)
      formParams.addElement(new KeyValuePair("email", email));
    if (uniqueId != null)
      formParams.addElement(new KeyValuePair("unique_id", uniqueId));
    if (accountType != null)
      formParams.addElement(new KeyValuePair("accountType", accountType));
    if (registrationUsername != null)
      formParams.addElement(new KeyValuePair("username_reg", registrationUsername));
    if (accountPassword != null)
      formParams.addElement(new KeyValuePair("accountPassword", accountPassword));
    if (tenantId != null) {
      formParams.addElement(new KeyValuePair("tenant_id", tenantId));
    }
    if (applicationIdentifier != null)
      headers.addElement(new KeyValuePair("x-application-identifier", applicationIdentifier));
    if (scopeService != null) {
      headers.addElement(new KeyValuePair("x-scope-service", scopeService));
    }
    // Since both required fields were added above, formParams always holds at least two entries,
    // so this array is never left null.
    KeyValuePair[] formParamArray = null;
    if (formParams.size() > 0) {
      formParamArray = new KeyValuePair[formParams.size()];
      for (int i = 0; i < formParams.size(); ++i)
        formParamArray[i] = ((KeyValuePair)formParams.elementAt(i));
    }
    // The URI must be complete before signing because the signer takes it as input.
    String uri = this.uriBuilder.buildUri(this.queryParams, null);

    // sign the request and attach the resulting Authorization header, if any
    String authorization = this.httpUtils.getAuthorizationHeader("POST", uri, formParamArray, this.username, this.password);
    if (authorization != null) {
      headers.addElement(new KeyValuePair("Authorization", authorization));
    }
    // Stays null when no header was added, e.g. both header arguments are null and the signer
    // returns null.
    KeyValuePair[] headerArray = null;
    if (headers.size() > 0) {
      headerArray = new KeyValuePair[headers.size()];
      for (int j = 0; j < headers.size(); ++j) {
        headerArray[j] = ((KeyValuePair)headers.elementAt(j));
      }
    }
    return this.dispatcher
      .newPostOperation(false, formParamArray, uri, headerArray, contentType, null, userData, callback);
  }
}
