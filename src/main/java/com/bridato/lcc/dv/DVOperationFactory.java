package com.bridato.lcc.dv;

import com.bridato.http.Hex;
import com.bridato.http.HttpUtils;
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

    private String language;

    public final String getUserUid() {
        return userUid;
    }
    
    public final String getAccessToken() {
        return accessToken;
    }
    
    protected final String getLanguage() {
    	return language;
    }
    
    /**
     * Reads the file in 8192-byte chunks into a SHA-256 digest and returns it hex-encoded. An
     * empty file digests zero bytes. The stream is also closed in finally when reading fails.
     */
    static String computeSha256(Platform p, String path) throws IOException {
    	FileInputStream is = null;
    	try {
    		is = p.getFileSystem().openInputStream(path);
    		byte[] buf = new byte[8192];
    		int read;
			MessageDigest digester = p.getMessageDigest("SHA-256");
    		// A read returning zero or less ends the loop.
    		while ((read = is.read(buf)) > 0) {
				digester.update(buf, 0, read);
			}
			is.close();
            return Hex.encode(digester.digest(), false);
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
        return configuration.getProperty("defaultServer");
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
