package com.bridato.lcc.dv;

import com.bridato.http.Hex;
import com.bridato.http.HttpUtils;
import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.platform.Configuration;
import com.bridato.lcc.platform.FileInputStream;
import com.bridato.lcc.platform.MessageDigest;
import com.bridato.lcc.platform.Platform;
import com.bridato.rest.RESTDispatcher;

import java.io.IOException;

public class DVOperationFactory {
    private Configuration configuration;
    HttpUtils httpUtils;

    RESTDispatcher dispatcher;
    Platform platform;
    
    String userUid;
    String accessToken; 

    private String acceptType;

    /** The DV media type a content download hands to the HttpManager as its content type. */
    static final String CONTENT_TYPE = "application/vnd.bridato.dv-1.0+xml";

    /**
     * configuration gives "defaultServer", the base URL of the DV service. httpUtils holds the
     * caller's access token for the Authorization header. acceptType is the DV media type version
     * the client speaks (e.g. application/vnd.bridato.dv-1.0+xml): every request but a content
     * download accepts it, and every answer must come in it.
     */
    public DVOperationFactory(RESTDispatcher dispatcher, HttpUtils httpUtils, Configuration configuration,
            Platform platform, String userUid, String accessToken, String acceptType) {
        this.dispatcher = dispatcher;
        this.httpUtils = httpUtils;
        this.configuration = configuration;
        this.platform = platform;
        this.userUid = userUid;
        this.accessToken = accessToken;
        this.acceptType = acceptType;
    }

    final String getContentType() {
        return CONTENT_TYPE;
    }

    /** Runs op with callback and returns it; every outcome goes to callback. */
    private static LCCOperation start(DVOperationFactory$DVLCCOperation op, LCCCallback callback) {
        op.callback = callback;
        op.run();
        return op;
    }

    /** Lists a folder of a repository (GET user/{uid}/repository/{repository}/folder?path=). */
    public final LCCOperation getFolder(String repository, String path, String sortBy, Integer start, Integer count,
            String filter, Object tag, LCCCallback callback) {
        DVOperationFactory$9 op = new DVOperationFactory$9();
        op.factory = this;
        op.repository = repository;
        op.path = path;
        op.sortBy = sortBy;
        op.start = start;
        op.count = count;
        op.filter = filter;
        op.tag = tag;
        op.callback = callback;
        return start(op, callback);
    }

    /** Reads the metadata of files of a repository by path; the response object is always a Files. */
    public final LCCOperation getFiles(String repository, String[] paths, Object tag, LCCCallback callback) {
        DVOperationFactory$14 op = new DVOperationFactory$14();
        op.factory = this;
        op.repository = repository;
        op.paths = paths;
        op.tag = tag;
        op.callback = callback;
        return start(op, callback);
    }

    /** Deletes files of a repository by path; purge deletes them for good. */
    public final LCCOperation deleteFiles(String repository, String[] paths, Boolean purge, Object tag, LCCCallback callback) {
        DVOperationFactory$17 op = new DVOperationFactory$17();
        op.factory = this;
        op.repository = repository;
        op.paths = paths;
        op.purge = purge;
        op.tag = tag;
        op.callback = callback;
        return start(op, callback);
    }

    /** Searches the user's content (GET user/{uid}/search). */
    public final LCCOperation search(String query, String sortBy, Integer start, Integer count, String[] repositories,
            Object tag, LCCCallback callback) {
        DVOperationFactory$18 op = new DVOperationFactory$18();
        op.factory = this;
        op.query = query;
        op.sortBy = sortBy;
        op.start = start;
        op.count = count;
        op.repositories = repositories;
        op.tag = tag;
        op.callback = callback;
        return start(op, callback);
    }

    /**
     * Counts the user's content by field (GET user/{uid}/summary), or one repository's when
     * repository is set.
     */
    public final LCCOperation getSummary(String repository, String field, String query, Integer start, Integer count,
            String[] repositories, Object tag, LCCCallback callback) {
        DVOperationFactory$19 op = new DVOperationFactory$19();
        op.factory = this;
        op.repository = repository;
        op.path = field;
        op.name = query;
        op.start = start;
        op.count = count;
        op.fields = repositories;
        op.tag = tag;
        op.callback = callback;
        return start(op, callback);
    }

    /** Lists the user's trash (GET user/{uid}/trash). */
    public final LCCOperation getTrash(String[] repositories, String sortBy, Integer start, Integer count, Object tag,
            LCCCallback callback) {
        DVOperationFactory$27 op = new DVOperationFactory$27();
        op.factory = this;
        op.repositories = repositories;
        op.sortBy = sortBy;
        op.start = start;
        op.count = count;
        op.tag = tag;
        op.callback = callback;
        return start(op, callback);
    }

    public final String getUserUid() {
        return userUid;
    }
    
    public final String getAccessToken() {
        return accessToken;
    }
    
    protected final String getAcceptType() {
    	return acceptType;
    }
    
    /**
     * Reads the file in 8192-byte chunks into a SHA-256 digest and returns it hex-encoded. An
     * empty file digests zero bytes. The stream is also closed in finally when reading fails.
     */
    static String computeSha256(Platform p, String path) throws IOException {
    	FileInputStream is = null;
    	try {
    		is = p.getFileStreamFactory().openInputStream(path);
    		byte[] buf = new byte[8192];
    		int read;
			MessageDigest digester = p.getMessageDigest("SHA-256");
    		// A read returning zero or less ends the loop.
    		while ((read = is.read(buf)) > 0) {
				digester.update(buf, 0, read);
			}
			is.close();
            return Hex.toHexString(digester.digest(), false);
		}
    	catch (IOException e) {
		    throw e;
		}
    	finally {
			if (is != null) {
				is.close();
			}		
		}
	}
    
    final String getDefaultServer() {
        return configuration.getStringValue("defaultServer");
    }

    // Optional flag as a request value; null when not set
    static String booleanToString(DVOperationFactory factory, Boolean value) {
        // Boolean.TRUE gives "true". Null stays null, so the value can be left out of the request.
        if (value != null) {
            return String.valueOf(value.booleanValue());
        }
        return null;
    }

    // Optional number as a request value; null when not set
    static String integerToString(DVOperationFactory factory, Integer value) {
        // For example, 25 gives "25". Null stays null.
        if (value != null) {
            return value.toString();
        }
        return null;
    }
}
