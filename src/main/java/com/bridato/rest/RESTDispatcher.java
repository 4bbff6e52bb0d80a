/*
 * Creates REST operations and interprets their replies. Each new...Operation factory returns an
 * unstarted operation that holds its arguments; its run() builds an HttpOperation through
 * httpManager, and the reply comes back through handleResponse, which yields a RESTResponse or a
 * RESTException for the caller's notifier. handleResponse either decodes XML-typed bodies into an
 * LCCObject with parserFactory and serializer or exposes the raw stream. It then rejects
 * error-typed bodies and statuses of 400 or more.
 */
package com.bridato.rest;

import com.bridato.lcc.LCCObject;
import com.bridato.lcc.platform.HttpManager;
import com.bridato.lcc.platform.HttpResponse;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.lcc.platform.Log;
import com.bridato.serialization.DataModelSerializer;

import java.io.InputStream;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RESTDispatcher {
	String serializationNamespace;
	/**
	 * May be null; handleResponse then returns XML-typed bodies as a raw stream without checking
	 * their Content-Type.
	 */
	XmlPullParserFactory parserFactory;
	HttpManager httpManager;
	public DataModelSerializer serializer;
	/**
	 * Must not be null when a body is read, since isXmlContentType walks it; an empty array makes
	 * every accept type non-XML.
	 */
	private String[] mimeTypePrefixes;
	private Class errorBodyType;
	private Log log;

    /**
     * serializationNamespace: the namespace of a root element that has none. mimeTypePrefixes: the
     * accept types read as XML through serializer. errorBodyType: a decoded body of this class is a
     * failure even with a 2xx status.
     */
    public RESTDispatcher(HttpManager httpManager, XmlPullParserFactory parserFactory, DataModelSerializer serializer,
            String serializationNamespace, String[] mimeTypePrefixes, Class errorBodyType, Log log) {
        this.httpManager = httpManager;
        this.parserFactory = parserFactory;
        this.serializer = serializer;
        this.serializationNamespace = serializationNamespace;
        this.mimeTypePrefixes = mimeTypePrefixes;
        this.errorBodyType = errorBodyType;
        this.log = log;
    }

    /**
     * Factories only build the operation, and nothing is sent until it runs. notifier serves both
     * as the base class failure callback and as the target of the response callback.
     */
    public final RESTOperation newPostOperation(boolean requiresAuth, KeyValuePair[] params, String url, KeyValuePair[] headers, String accept, String contentType, Object additionalHttpParams, RESTCallback notifier) {
        return new RESTDispatcher$1(this, notifier, requiresAuth, params, url, headers, accept, contentType, additionalHttpParams, notifier);
    }

    public final RESTOperation newPostStreamOperation(boolean requiresAuth, InputStream is, long length, String bodyContentType, KeyValuePair[] params, String url, KeyValuePair[] headers, String accept, String contentType, Object additionalHttpParams, RESTCallback notifier) {
        return new RESTDispatcher$2(this, notifier, requiresAuth, is, length, bodyContentType, accept, params, url, headers, contentType, additionalHttpParams, notifier);
    }

    public final RESTOperation newPostBytesOperation(boolean requiresAuth, byte[] data, String bodyContentType, KeyValuePair[] params, String url, KeyValuePair[] headers, String accept, String contentType, Object additionalHttpParams, RESTCallback notifier) {
        return new RESTDispatcher$3(this, notifier, false, data, bodyContentType, accept, params, url, headers, contentType, additionalHttpParams, notifier);
    }

    public final RESTOperation newPostObjectOperation(boolean requiresAuth, LCCObject body, KeyValuePair[] params, String url, KeyValuePair[] headers, String acceptType, String requestType, Object additionalHttpParams, RESTCallback notifier) {
        return new RESTDispatcher$4(this, notifier, body, requiresAuth, acceptType, params, url, headers, requestType, additionalHttpParams, notifier);
    }

    public final RESTOperation newGetOperation(boolean requiresAuth, KeyValuePair[] params, String url, KeyValuePair[] headers, String accept, String contentType, Object additionalHttpParams, RESTCallback notifier) {
        return new RESTDispatcher$5(this, notifier, requiresAuth, params, url, headers, accept, contentType, additionalHttpParams, notifier);
    }

    public final RESTOperation newPutOperation(boolean requiresAuth, KeyValuePair[] params, String url, KeyValuePair[] headers, String accept, String contentType, Object additionalHttpParams, RESTCallback notifier) {
        return new RESTDispatcher$6(this, notifier, requiresAuth, params, url, headers, accept, contentType, additionalHttpParams, notifier);
    }

    public final RESTOperation newPutStreamOperation(boolean requiresAuth, InputStream is, long length, String bodyContentType, KeyValuePair[] params, String url, KeyValuePair[] headers, String accept, String contentType, Object additionalHttpParams, RESTCallback notifier) {
        return new RESTDispatcher$7(this, notifier, false, is, length, bodyContentType, accept, params, url, headers, contentType, additionalHttpParams, notifier);
    }

    public final RESTOperation newPutBytesOperation(boolean requiresAuth, byte[] data, String bodyContentType, KeyValuePair[] params, String url, KeyValuePair[] headers, String accept, String contentType, Object additionalHttpParams, RESTCallback notifier) {
        return new RESTDispatcher$8(this, notifier, false, data, bodyContentType, accept, params, url, headers, contentType, additionalHttpParams, notifier);
    }

    public final RESTOperation newDeleteOperation(boolean requiresAuth, KeyValuePair[] params, String url, KeyValuePair[] headers, String accept, String contentType, Object additionalHttpParams, RESTCallback notifier) {
        return new RESTDispatcher$10(this, notifier, requiresAuth, params, url, headers, accept, contentType, additionalHttpParams, notifier);
    }

    public final RESTOperation newHeadOperation(boolean requiresAuth, KeyValuePair[] params, String url, KeyValuePair[] headers, String accept, String contentType, Object additionalHttpParams, RESTCallback notifier) {
        return new RESTDispatcher$11(this, notifier, false, params, url, headers, accept, contentType, additionalHttpParams, notifier);
    }

    private boolean matchesContentType(HttpResponse response, String contentType) {
        if ("*/*".equals(contentType)) {
            return true;
        }
        String responseContentType = getHeaderValue(response.getHeaders(), "Content-Type");
        return responseContentType != null && responseContentType.startsWith(contentType);
    }

    /**
     * Builds a RESTResponse with status and headers, then handles the body. The body is skipped
     * when absent, for a 2xx DELETE, or for an unchunked zero length; it is decoded to an
     * LCCObject for XML-prefixed types when a parser factory is set, and otherwise attached as a
     * stream. Error-typed objects and statuses of 400 or more then throw.
     */
    public final RESTResponse handleResponse(HttpResponse response, String acceptType, String verb) throws RESTException {
        this.log.debug("RESTDispatcher", "handleResponse");
        // Null is a caller error: it surfaces as IllegalArgumentException, not RESTException, so
        // RESTHttpCallback does not catch it.
        if (acceptType == null) {
            throw new IllegalArgumentException("expectedType must not be null");
        }
        RESTResponse result = new RESTResponse(response.getStatusCode(), response.getHeaders());
        try {
            InputStream responseData = response.getBody();
            if (responseData != null) {
                // For a DELETE, only 200 through 299 skip the body; a DELETE answered with 404
                // still has its body read. The verb comparison ignores case.
                int statusCode = response.getStatusCode();
                // a successful DELETE has no body to read
                if (!("DELETE".equalsIgnoreCase(verb) && 300 > statusCode && statusCode > 199)) {
                    // A non-numeric Content-Length makes parseInt throw NumberFormatException,
                    // which the catch below wraps in a RESTException.
                    String contentLength = getHeaderValue(response.getHeaders(), "Content-Length");
                    // a zero Content-Length means no body unless the body is chunked
                    boolean emptyBody = contentLength != null && Integer.parseInt(contentLength) == 0
                            && !"chunked".equalsIgnoreCase(getHeaderValue(response.getHeaders(), "Transfer-Encoding"));
                    if (!emptyBody) {
                        // The stream is attached before the type check, so the RESTException for a
                        // mismatched Content-Type still carries the body.
                        if (!isXmlContentType(acceptType)) {
                            result.setStream(responseData);
                            if (!matchesContentType(response, acceptType)) {
                                throw new RESTException(result, null);
                            }
                        } else if (this.parserFactory != null) {
                            if (matchesContentType(response, acceptType)) {
                                XmlPullParser parser = this.parserFactory.newPullParser();
                                // With namespace processing on, getNamespace() gives the root
                                // element's namespace URI, which readObject receives together with
                                // the element name.
                                parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", true);
                                // The body is decoded as UTF-8 whatever charset the Content-Type
                                // names.
                                parser.setInput(responseData, "UTF-8");
                                parser.nextTag();
                                // A decoded value that is not an LCCObject throws
                                // ClassCastException, which is wrapped in a RESTException below.
                                result.setObject((LCCObject) this.serializer.readObject(parser, null, parser.getNamespace(), parser.getName(), this.serializationNamespace));
                                // Drains any bytes after the root element and logs each one at
                                // info level.
                                while (true) {
                                    int extraByte = responseData.read();
                                    if (extraByte == -1) {
                                        break;
                                    }
                                    this.log.info("RESTDispatcher", "Extra byte read: " + extraByte);
                                }
                            } else {
                                this.log.warn("RESTDispatcher", "Unexpected mime type");
                                throw new RESTException(result, null);
                            }
                        } else {
                            result.setStream(responseData);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // Every throwable is logged. A RESTException raised above is rethrown as is, and
            // anything else is wrapped together with result.
            this.log.error("RESTDispatcher", t.getMessage(), t);
            if (t instanceof RESTException) {
                throw ((RESTException) t);
            }
            throw new RESTException(result, t);
        }
        // Runs before the status check, so an error body in a 2xx reply still fails; isInstance is
        // false when no object was decoded.
        Class errorBodyType = this.errorBodyType;
        if (errorBodyType != null && errorBodyType.isInstance(result.getObject())) {
            throw new RESTException(result, null);
        }
        if (result.getStatusCode() >= 400) {
            throw new RESTException(result, null);
        }
        return result;
    }

    /**
     * Case-sensitive prefix match: an accept type counts as XML when it starts with any entry of
     * mimeTypePrefixes.
     */
    private boolean isXmlContentType(String contentType) {
        for (int i = 0; i < this.mimeTypePrefixes.length; i++) {
            if (contentType.startsWith(this.mimeTypePrefixes[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the pairs whose key equals name ignoring case, in array order; a null array or key
     * throws NullPointerException.
     */
    private static Vector findPairs(KeyValuePair[] pairs, String name) {
        Vector result = new Vector();
        for (int i = 0; i < pairs.length; i++) {
            if (pairs[i].getKey().equalsIgnoreCase(name)) {
                result.addElement(pairs[i]);
            }
        }
        return result;
    }

    /**
     * Takes the last match, so with two Content-Length headers the later one wins; returns null
     * when none match.
     */
    private String getHeaderValue(KeyValuePair[] headers, String name) {
        Vector headerVector = findPairs(headers, name);
        return !headerVector.isEmpty() ? ((KeyValuePair) headerVector.elementAt(headerVector.size() - 1)).getValue() : null;
    }
}
