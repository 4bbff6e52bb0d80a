/*
 * Runs one network operation as an abstract, thread-runnable connector that subclasses specialise
 * through hooks for method, URL suffix, parameters, headers, body, parsing and saving. Callers set
 * up context, URL, credentials, operation id, status and the shared request-manager object through
 * the setters, then run() builds the URL and body, sends them with the HTTP client obtained from
 * that shared object and maps the HTTP status to an internal status and error type. Results and
 * failures are written through setResponse into RequestTools, and the shared object is told when
 * the operation is removed or ended so it can decide on a retry.
 */
package com.vallevel.service.request;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.httpclient.IHttpClient;
import com.vallevel.httpclient.IHttpResponse;
import com.vallevel.service.request.RequestManager$RequestManagerShareObject;
import com.vallevel.tools.IoUtils.IStreamCopyListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements IStreamCopyListener so the connector can act as its own upload listener; of the four
 * callbacks only onStreamCopyStart does anything.
 */
public abstract class BAbstractRequestConnector implements IStreamCopyListener, Runnable {
   protected static final boolean LOCAL_DEBUG = false;
   protected static boolean LOCAL_DEBUG_ELEMENT;
   public static final int METHOD_GET = 0;
   public static final int METHOD_POST = 1;
   public static final int METHOD_PUT = 2;
   public static final int METHOD_DELETE = 3;
   public static final int METHOD_SIMULATE = 4;
   /**
    * Indexed by the METHOD_* values, so METHODS[METHOD_PUT] is "PUT".
    */
   public static final String[] METHODS = new String[]{"GET", "POST", "PUT", "DELETE", "SIMULATE"};
   public static final String INVALID_TOKEN_VALUE;
   public static final String HEADER_FIELD_LOCATION = "Location";
   /** Redirects followed in one run, as many as java.net follows by default. */
   private static final int MAX_REDIRECTS = 20;
   public static final String PARAM_ERROR_TYPE = "errortype";
   public static final String PARAM_TOKEN = "token";
   public static final String PARAM_FILE_TYPE = "filetype";
   public static final String PARAM_FILESIZE = "fileSize";
   public static final String PARAM_FILENAME = "fileName";
   public static final String PARAM_ITEM_URL = "itemURL";
   public static final String PARAM_ITEM_NAME = "itemName";
   public static final String PARAM_OPERATION_ID = "operationId";
   public static final String PARAM_CURRENT_SIZE = "currentSize";
   protected Context _context;
   protected String _serviceUrl;
   protected String _authToken;
   protected String _username;
   protected String _password;
   protected String _msisdn;
   protected int _operationId;
   protected int _requestMode;
   protected int _requestType;
   protected int[] _integerParameters;
   public String[] _stringParameters;
   protected long[] _longParameters;
   protected Bundle _bundleParameter;
   protected RequestManager$RequestManagerShareObject _requestManagerShareObject;
   /**
    * Must be 1 when run() starts for the request to be sent; any other value is reported back
    * unchanged without a network call.
    */
   protected int _statusCode;
   protected int _errorType;
   /**
    * Count passed along with error responses; run() increments it when the shared object's
    * operationEnded returns true.
    */
   protected int _retried;
   protected IHttpClient _client;
   protected Map<String, String> _responseHeaders;
   /**
    * Last HTTP status received, with -1 meaning none yet or a failed exchange; checkError reads it
    * after run().
    */
   protected int _iHttpStatusCode;
   /**
    * Body length for POST and PUT, -1 until buildBody builds a body from the body parameters.
    */
   protected long _inputSize;

   /**
    * Starts with no HTTP status and an unknown input size, so a first run without a body passes -1
    * as the length.
    */
   public BAbstractRequestConnector() {
      this._iHttpStatusCode = -1;
      this._retried = 0;
      this._inputSize = -1L;
   }

   public String getServiceUrl() {
      return this._serviceUrl;
   }

   public void setStatusCode(int statusCode) {
      this._statusCode = statusCode;
   }

   public int getStatusCode() {
      return this._statusCode;
   }

   public void setErrorType(int errorType) {
      this._errorType = errorType;
   }

   public void setRetried(int retried) {
      this._retried = retried;
   }

   public void setCredentials(String username, String password) {
      this._username = username;
      this._password = password;
   }

   /**
    * Any non-empty token means token authentication, which adds an Authorization header in run()
    * and leaves the client's preemptive basic-auth flag untouched.
    */
   public boolean isAuthByToken() {
      return !TextUtils.isEmpty(this._authToken);
   }

   public void setMsisdn(String msisdn) {
      this._msisdn = msisdn;
   }

   public void setAuthtoken(String authToken) {
      this._authToken = authToken;
   }

   public void setContext(Context context) {
      this._context = context;
   }

   public void setRequestManager(RequestManager$RequestManagerShareObject requestManagerShareObject) {
      this._requestManagerShareObject = requestManagerShareObject;
   }

   public void setServiceUrl(String url) {
      this._serviceUrl = url;
   }

   public void setOperationId(int operationId) {
      this._operationId = operationId;
   }

   public void setRequestType(int requestType) {
      this._requestType = requestType;
   }

   public void setRequestMode(int requestMode) {
      this._requestMode = requestMode;
   }

   /**
    * The arrays and bundle are kept by reference, so later changes by the caller are seen by the
    * connector.
    */
   public void setParameters(String[] stringParameters, int[] intParameters, long[] longParameters, Bundle bundleParameter) {
      this._stringParameters = stringParameters;
      this._integerParameters = intParameters;
      this._longParameters = longParameters;
      this._bundleParameter = bundleParameter;
   }

   public abstract void initialize();

   protected long getInputSize() {
      return this._inputSize;
   }

   public String removeSlashServiceUrl() {
      if (!TextUtils.isEmpty(this._serviceUrl) && !this._serviceUrl.endsWith("/")) {
         this._serviceUrl = this._serviceUrl.substring(0, this._serviceUrl.length());
      }

      return this._serviceUrl;
   }

   /**
    * Three outcomes: an empty URL is reported as an internal error, a preset status other than 1
    * is reported as is, and otherwise the request is sent, possibly several times, with the shared
    * object told at the end.
    */
   public void run() {
      Thread.yield();
      int status = -1;
      this._iHttpStatusCode = -1;
      String urlCall = this.buildUrl();
      if (TextUtils.isEmpty(urlCall)) {
         Log.e(CoreConfig.serviceName, this.getTAGLog() + "Request URL is empty.");
         this._errorType = RequestManager.ERROR_INTERNAL;
         // Status -2 with retried -1 marks the failure before any attempt was made.
         this.setResponse(-2, null, this._errorType, -1);
         if (this._requestManagerShareObject != null) {
            this._requestManagerShareObject.operationRemoved(this._operationId);
         }

      } else if (this._statusCode != 1) {

         // Example: a connector whose status was set to 3 writes status 3 with the stored error
         // type and retry count and never touches the network.
         this.setResponse(this._statusCode, null, this._errorType, this._retried);
         if (this._requestManagerShareObject != null) {
            this._requestManagerShareObject.operationRemoved(this._operationId);
         }

      } else {
         // setError decides at the end whether run() itself writes a response; successful paths
         // leave that to the subclass's saveResponse.
         this._errorType = RequestManager.NO_ERROR;
         boolean setError = false;

         try {
            this._client = this._requestManagerShareObject.getHttpClient(this._requestMode);
            Map<String, String> headers = new HashMap<>();
            this.getHeaders(headers);
            if (!TextUtils.isEmpty(this._authToken)) {
               headers.put("Authorization", "NWB token=\"" + this._authToken + "\" authVersion=\"1.0\"");
            }

            String etag = this.getEtag();
            if (etag != null) {
               headers.put("If-None-Match", etag);
            }

            this.setExtraEtag(etag, headers);
            // Shared headers are added last, so they replace any subclass, token or ETag header
            // with the same name.
            if (this._requestManagerShareObject.getHeaders() != null && this._requestManagerShareObject.getHeaders().size() > 0) {
               headers.putAll(this._requestManagerShareObject.getHeaders());
            }

            this._client.setCredentials(this._username, this._password);
            if (!this.isAuthByToken()) {
               // Basic credentials are sent up front only when the subclass requires basic
               // authentication and the URL is HTTPS or the shared object forces it; otherwise
               // they wait for a 401.
               this._client.setSendFirstBasicAuthentication((urlCall.startsWith("https://") || this._requestManagerShareObject.isBasicAuthenticationForced()) && this.isBasicAuthenticationRequired());
            }

            String request = null;
            IHttpResponse response = null;
            int nbTries = 0;
            int nbRedirects = 0;
            boolean retry;

            // The request is sent again after a redirect or a first 401 answer
            do {
               retry = false;

               try {
                  // The body is rebuilt on every pass, so a retried POST or PUT built from body
                  // parameters sends the same bytes again.
                  InputStream body = this.buildBody();
                  // After a redirect, request holds the absolute Location URL, which replaces the
                  // URL for this and later passes.
                  if (!TextUtils.isEmpty(request)) {
                     urlCall = request;
                  }

                  long startTime = System.currentTimeMillis();
                  int operationType = this.getMethod();
                  String dumpNetwork = "";
                  if (CoreConfig.DEBUG && this._requestManagerShareObject != null) {
                     dumpNetwork = "network: " + this._requestManagerShareObject.getNetWorkType();
                  }

                  // The branch values match METHOD_GET through METHOD_SIMULATE; any other value is
                  // passed to the subclass through doExtraMethod.
                  if (operationType == 0) {

                     response = this._client.doGet(urlCall, headers);
                  } else if (operationType == 1) {

                     response = this._client.doPost(urlCall, headers, body, this.getInputSize(), this.getInputStreamListener());
                  } else if (operationType == 2) {

                     response = this._client.doPut(urlCall, headers, body, this.getInputSize(), this.getInputStreamListener());
                  } else if (operationType == 3) {

                     response = this._client.doDelete(urlCall, headers);
                  } else if (operationType == 4) {

                     // Simulated requests never reach the client; the null response leads to the
                     // branch that parses getSimulatedResponse().
                     response = null;
                  } else {

                     response = this.doExtraMethod(operationType, urlCall, headers, body, this.getInputSize(), this.getInputStreamListener());
                  }

                  long duration = System.currentTimeMillis() - startTime;
                  if (response != null) {
                     this._iHttpStatusCode = response.getStatusCode();
                     // Statuses 0 and -1 mean the client got no HTTP answer, handled as a
                     // communication error below.
                     if (this._iHttpStatusCode != 0 && this._iHttpStatusCode != -1) {
                        if (this._iHttpStatusCode == 304) {
                           this._errorType = RequestManager.NO_ERROR;
                           // A 304 lets the subclass reuse its cached data; its return value
                           // decides whether an error response is written, with status 5 meaning
                           // not modified.
                           setError = this.onResultNotModified();
                           status = 5;
                        } else if (this._iHttpStatusCode == 401) {
                           // Only the first attempt gets this retry. Example: the first 401 with
                           // basic auth required and a username sets nbTries to 1 and resends with
                           // basic credentials; a second 401 becomes ERROR_AUTHENTICATION. A
                           // redirect also increments nbTries, so a 401 after a redirect fails at
                           // once.
                           if (nbTries == 0 && this.isBasicAuthenticationRequired() && !TextUtils.isEmpty(this._username)) {
                              ++nbTries;
                              retry = true;
                              this._client.setSendFirstBasicAuthentication(true);
                           } else {
                              this._errorType = RequestManager.ERROR_AUTHENTICATION;
                              setError = true;
                              status = -2;
                           }
                        } else if (this._iHttpStatusCode == 403) {
                           this._errorType = RequestManager.ERROR_FORBIDDEN;
                           setError = true;
                           status = -2;
                        } else if (this._iHttpStatusCode >= 500) {
                           this._errorType = RequestManager.ERROR_SERVER_UNAVAILABLE;
                           setError = true;
                           status = -2;
                        } else if (this._iHttpStatusCode == 301 || this._iHttpStatusCode == 302) {
                           // With no usable Location, or past MAX_REDIRECTS in this run, the loop
                           // ends with retry false, setError false and status still -1, so no
                           // response is recorded here.
                           if (response.getResponseHeaders().containsKey("Location")) {
                              String redirectLocation = response.getResponseHeaders().get("Location");
                              if (!TextUtils.isEmpty(redirectLocation)) {
                                 URL currentURL = new URL(urlCall);
                                 if (!redirectLocation.toLowerCase().startsWith("http")) {
                                    redirectLocation = currentURL.getProtocol() + "://" + currentURL.getHost() + (currentURL.getPort() != -1 ? ":" + currentURL.getPort() : "") + redirectLocation;
                                 }


                                 URL redirectURL = new URL(redirectLocation);
                                 boolean sameHost = redirectURL.getHost().equalsIgnoreCase(currentURL.getHost());
                                 // True unless an HTTPS request is redirected to a non-HTTPS URL.
                                 boolean keepsTransport = !"https".equalsIgnoreCase(currentURL.getProtocol()) || "https".equalsIgnoreCase(redirectURL.getProtocol());

                                 ++nbTries;
                                 // Example: the 21st redirect makes nbRedirects 21, which exceeds
                                 // MAX_REDIRECTS, so the loop stops there.
                                 retry = ++nbRedirects <= MAX_REDIRECTS;
                                 request = redirectLocation;
                                 if (sameHost && keepsTransport) {
                                    this._client.setSendFirstBasicAuthentication(true);
                                 } else {
                                    // Credentials are only sent again to the host that asked for them
                                    headers.remove("Authorization");
                                    this._client.setSendFirstBasicAuthentication(false);
                                    this._client.setCredentials(null, null);
                                 }
                              }
                           }
                        } else if (this._iHttpStatusCode != 204) {
                           // Every remaining status reaches this branch, for example both 200 and
                           // 404, so the body is parsed and saved without an error being set here.
                           this._responseHeaders = response.getResponseHeaders();
                           InputStream stream = response.getBody();
                           if (stream != null) {
                              // The subclass may read from the stream while deciding, and
                              // parseResponse gets the same stream afterwards.
                              if (this.hasResponseToParse(stream)) {
                                 this.parseResponse(stream);
                              }

                              // The body stream is closed before saveResponse, so saving must rely
                              // only on what parseResponse kept.
                              stream.close();
                              this.saveResponse();
                           } else {
                              this._errorType = RequestManager.ERROR_SERVER_NO_RESPONSE;
                              setError = true;
                              status = -2;
                           }
                        } else {
                           // A 204 has no body, so only the headers are kept and status 0 marks
                           // success.
                           this._responseHeaders = response.getResponseHeaders();
                           status = 0;
                           this.saveResponse();
                        }
                     } else {
                        Log.e(CoreConfig.serviceName, this.getTAGLog() + "No status code received: communication error.");
                        // With the network up, the failure is marked retryable and not written
                        // yet; the finally block either lets the shared object schedule a retry or
                        // turns it into ERROR_COMMUNICATION.
                        if (this._requestManagerShareObject != null && this._requestManagerShareObject.isNetworkConnected()) {
                           this._errorType = RequestManager.ERROR_COMMUNICATION_RETRY;
                           setError = false;
                        } else {
                           this._errorType = RequestManager.ERROR_COMMUNICATION;
                           if (this._requestManagerShareObject != null) {
                              this._requestManagerShareObject.checkNetworkReachability();
                           }

                           setError = true;
                        }

                        status = -2;
                     }
                  } else {
                     // A null response is expected only for SIMULATE; for any other method it
                     // means the client failed to produce a response.
                     if (operationType == 4) {
                        this.parseResponse(this.getSimulatedResponse());
                        this.saveResponse();
                     } else {
                        this._errorType = RequestManager.ERROR_COMMUNICATION;
                        this._iHttpStatusCode = -1;
                        setError = true;
                        status = -2;
                     }

                     if (this._requestManagerShareObject != null) {
                        this._requestManagerShareObject.checkNetworkReachability();
                     }
                  }

                  if (CoreConfig.DEBUG) {
                     if (this._responseHeaders != null && this._responseHeaders.containsKey("Content-Length")) {
                        Log.i(CoreConfig.serviceName, this.getTAGLog() + " status code = " + this._iHttpStatusCode + " size: " + this._responseHeaders.get("Content-Length") + " request duration = " + duration + " ms operationId = " + this._operationId);
                     } else {
                        Log.i(CoreConfig.serviceName, this.getTAGLog() + " status code = " + this._iHttpStatusCode + " request duration = " + duration + " ms operationId = " + this._operationId);
                     }
                  }
               } catch (IOException e) {
                  Log.e(CoreConfig.serviceName, this.getTAGLog(), e);
                  this._errorType = RequestManager.ERROR_COMMUNICATION;
                  setError = true;
                  status = -2;
               } catch (Exception e) {
                  Log.e(CoreConfig.serviceName, this.getTAGLog(), e);
                  this._errorType = RequestManager.ERROR_INTERNAL;
                  setError = true;
                  status = -2;
               } finally {
                  // Each response is closed before the loop decides whether to send again, so a
                  // retry never leaves the previous connection open.
                  if (response != null) {
                     response.close();
                  }
               }
            } while (retry);
         } finally {
            if (this._requestManagerShareObject != null) {
               // operationEnded is given the final error type and returns true when the shared
               // object will run the operation again, which counts as one more retry.
               if (this._requestManagerShareObject.operationEnded(this._operationId, this._errorType)) {
                  ++this._retried;
               } else if (!setError && this._errorType == RequestManager.ERROR_COMMUNICATION_RETRY) {
                  this._errorType = RequestManager.ERROR_COMMUNICATION;
                  setError = true;
               }
            }

            if (setError) {

               // Failures in writing the response are only logged so they cannot escape run() on
               // the worker thread.
               try {
                  this.setResponse(status, null, this._errorType, this._retried);
               } catch (Exception e) {
                  Log.e(CoreConfig.serviceName, this.getTAGLog() + " exception while calling setResponse()", e);
               }
            }
         }
      }

   }

   public String buildUrl() {
      StringBuilder stringBuilder = new StringBuilder();
      String serviceUrl = this.getServiceUrl();
      if (TextUtils.isEmpty(serviceUrl)) {
         Log.e(CoreConfig.serviceName, this.getTAGLog() + "buildUrl: empty service URL.");
         return null;
      } else {
         // A "?" already in the service URL or the suffix makes the query parameters join with "&"
         // instead of starting a new query.
         boolean foundParameterSeparator = serviceUrl.indexOf("?") != -1;
         stringBuilder.append(serviceUrl);
         String suffixUrl = this.getSuffixUrl();
         if (!TextUtils.isEmpty(suffixUrl)) {
            if (!serviceUrl.endsWith("/")) {
               stringBuilder.append("/");
            }

            stringBuilder.append(suffixUrl);
            if (!foundParameterSeparator) {
               foundParameterSeparator = suffixUrl.indexOf("?") != -1;
            }
         }

         int method = this.getMethod();
         // Only GET, DELETE and SIMULATE put parameters in the URL; POST and PUT send them in the
         // body through buildBody.
         if (method == 0 || method == 3 || method == 4) {
            Map<String, String> params = new HashMap<>();
            this.getRequestParameters(params);
            if (params.size() > 0) {
               stringBuilder.append(foundParameterSeparator ? "&" : "?");
               stringBuilder.append(this.getUrlEncoded(params, false).toString());
            }
         }

         return stringBuilder.toString();
      }
   }

   /**
    * A subclass stream takes priority over body parameters; with neither, the result is null and
    * _inputSize keeps its previous value.
    */
   public InputStream buildBody() {
      InputStream inputStreamBody = null;
      if (this.getMethod() == 1 || this.getMethod() == 2 || this.getMethod() == 4) {
         inputStreamBody = this.getInputStreamBody();
         if (inputStreamBody == null) {
            HashMap<String, String> paramList = new HashMap<>();
            this.getBodyParameters(paramList);
            String param = this.getParam(paramList, false).toString();

            if (!TextUtils.isEmpty(param)) {
               // Uses the platform default charset, so the byte length stored in _inputSize is the
               // length in that encoding.
               byte[] bodyBytes = param.getBytes();
               this._inputSize = (long)bodyBytes.length;
               inputStreamBody = new ByteArrayInputStream(bodyBytes);
            }
         }
      }

      return inputStreamBody;
   }

   /**
    * Entries with a null key or value are skipped with a warning, and the first kept entry gets no
    * "&" before it. Values are encoded with the one-argument URLEncoder.encode, which turns a
    * space into "+"; keys are appended as given.
    */
   protected StringBuilder getUrlEncoded(Map<String, String> params, boolean addQuestionMark) {
      StringBuilder stringBuilder = new StringBuilder();
      boolean first = true;

      for (Map.Entry<String, String> entry : params.entrySet()) {
         if (entry == null || entry.getKey() == null || entry.getValue() == null) {
            Log.w(CoreConfig.serviceName, this.getTAGLog() + "getUrlEncoded - error: some parameters are null");
            continue;
         }

         if (first) {
            if (addQuestionMark) {
               stringBuilder.append("?");
            }

            first = false;
         } else {
            stringBuilder.append("&");
         }

         stringBuilder.append(entry.getKey().toString());
         stringBuilder.append("=");
         stringBuilder.append(URLEncoder.encode(entry.getValue().toString()));
      }

      return stringBuilder;
   }

   /**
    * Same joining rules as getUrlEncoded but values are appended unencoded; buildBody uses it to
    * form the request body.
    */
   protected StringBuilder getParam(Map<String, String> params, boolean addQuestionMark) {
      StringBuilder stringBuilder = new StringBuilder();
      boolean first = true;

      for (Map.Entry<String, String> entry : params.entrySet()) {
         if (entry == null || entry.getKey() == null || entry.getValue() == null) {
            Log.w(CoreConfig.serviceName, this.getTAGLog() + "getParam - error: some parameters are null");
            continue;
         }

         if (first) {
            if (addQuestionMark) {
               stringBuilder.append("?");
            }

            first = false;
         } else {
            stringBuilder.append("&");
         }

         stringBuilder.append(entry.getKey().toString());
         stringBuilder.append("=");
         stringBuilder.append(entry.getValue().toString());
      }

      return stringBuilder;
   }

   protected String getResponseHeader(String key) {
      return this._responseHeaders != null ? this._responseHeaders.get(key) : null;
   }

   /**
    * Reports an HTTP-level failure as status -2 with the given code as error type, for example 404
    * from checkError.
    */
   protected void setSystemError(int error) {
      this.setResponse(-2, null, error);
   }

   /**
    * Status 30 marks an application error reported by a successful HTTP exchange.
    */
   protected void setApplicationError(int error) {
      this.setResponse(30, null, error);
   }

   protected void setResponse(String errorMessage) {
      this.setResponse(0, errorMessage, -1);
   }

   protected void setResponse(int statusCode, int errorType) {
      this.setResponse(statusCode, null, errorType, 0);
   }

   protected void setResponse(int statusCode, String errorMessage, int errorType) {
      this.setResponse(statusCode, errorMessage, errorType, 0);
   }

   /**
    * Keeps the status and error type on the connector, then persists them with the retry count; a
    * failed store update is only logged.
    */
   protected void setResponse(int statusCode, String errorMessage, int errorType, int retried) {
      this._statusCode = statusCode;
      this._errorType = errorType;
      if (!RequestTools.setRequestResponse(this._context, this._operationId, statusCode, errorMessage, errorType, retried)) {
         Log.e(CoreConfig.serviceName, this.getTAGLog() + "setResponse - operationId = " + this._operationId + " error update response");
      }

   }

   /**
    * Writes the same stored fields as setResponse with retried 0.
    */
   protected void setResponseIntermediate(int statusCode, String errorMessage, int errorType) {
      this._statusCode = statusCode;
      this._errorType = errorType;
      if (!RequestTools.setRequestResponse(this._context, this._operationId, statusCode, errorMessage, errorType, 0)) {
         Log.e(CoreConfig.serviceName, this.getTAGLog() + "setResponse - operationId = " + this._operationId + " error update response");
      }

   }

   public void logRequest() {
      if (this._stringParameters != null) {
         for(int i = 0; i < this._stringParameters.length; ++i) {
            if (this._stringParameters[i] != null) {
               new StringBuilder().append(this.getTAGLog()).append("stringParameter").append(i).append(" = ").append(this._stringParameters[i]);
            }
         }
      }

      int i;
      if (this._integerParameters != null) {
         for(i = 0; i < this._integerParameters.length; ++i) {
            new StringBuilder().append(this.getTAGLog()).append("integerParameter").append(i).append(" = ").append(this._integerParameters[i]);
         }
      }

      if (this._longParameters != null) {
         for(i = 0; i < this._longParameters.length; ++i) {
            new StringBuilder().append(this.getTAGLog()).append("longParameter").append(i).append(" = ").append(this._longParameters[i]);
         }
      }

      if (this._bundleParameter != null) {
         new StringBuilder().append(this.getTAGLog()).append("bundleParameter not null");
      }

   }

   public void cancel() {
      if (this._client != null) {
         this._client.cancel();
      } else if (CoreConfig.DEBUG) {
         new StringBuilder().append(this.getTAGLog()).append("cancel() no connection to cancel.");
      }

   }

   public abstract String getStringBody();

   public abstract InputStream getInputStreamBody();

   public abstract int getMethod();

   public abstract String getSuffixUrl();

   public abstract void getRequestParameters(Map<String, String> params);

   public abstract void getBodyParameters(Map<String, String> params);

   public abstract int getContentLength();

   public abstract String getContentType();

   public abstract IHttpResponse doExtraMethod(int method, String url, Map<String, String> headers, InputStream body, long inputSize, IStreamCopyListener listener);

   public abstract void getHeaders(Map<String, String> headers);

   public abstract String getEtag();

   public abstract boolean hasResponseToParse(InputStream stream) throws IOException;

   public abstract void parseResponse(InputStream stream);

   public abstract boolean onResultNotModified();

   public abstract void saveResponse();

   public abstract String getTAGLog();

   public abstract void setExtraEtag(String etag, Map<String, String> headers);

   protected boolean isBasicAuthenticationRequired() {
      return false;
   }

   public abstract IStreamCopyListener getInputStreamListener();

   /**
    * Marks the stored request with status 2 when the client starts copying the body stream.
    */
   public void onStreamCopyStart(String url) {
      if (!RequestTools.updateRequestStatus(this._context, this._operationId, 2)) {
         Log.e(CoreConfig.serviceName, this.getTAGLog() + "onStreamCopyStart - updating request status failed");
      }

   }

   public void onStreamCopyProgress(long downloadedBytes, String url) {
   }

   public void onStreamCopyEnd(String url) {
   }

   public void onStreamCopyError(String url) {
   }

   protected InputStream getSimulatedResponse() {
      InputStream is = null;
      return is;
   }

   protected int getThreadPoolClass() {
      return 0;
   }

   /**
    * For SIMULATE no error is reported. A 2xx with an error type other than NO_ERROR becomes an
    * application error; any other status is reported as a system error carrying the HTTP code.
    * Returns true whenever a response was written.
    */
   protected boolean checkError() {
      boolean check = false;
      if (this.getMethod() == 4) {
         return false;
      } else if (this._iHttpStatusCode >= 200 && this._iHttpStatusCode < 300) {
         if (this._errorType != RequestManager.NO_ERROR) {
            this.setApplicationError(this._errorType);
            check = true;
         }

         return check;
      } else {
         this.setSystemError(this._iHttpStatusCode);
         return true;
      }
   }

   static {
      boolean debug = CoreConfig.DEBUG;
      LOCAL_DEBUG_ELEMENT = false;
      // INVALID_TOKEN_VALUE is final and gets its only value here, null.
      INVALID_TOKEN_VALUE = null;
   }
}
