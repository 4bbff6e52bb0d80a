/*
 * Turns a REST response into an LCC response. It reads the whole body as a JSON object, converts
 * it with OSGJSONConvertor, and passes the result on with the original status and headers.
 * Failures in reading or converting are mapped and sent to onError, and the body stream is closed
 * whenever one was obtained.
 */
package com.bridato.lcc.osg;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.util.ThrowableMapper;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTResponse;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

class OSGOperationFactory$OSGRESTCallback implements RESTCallback {
	final OSGOperationFactory factory;
	protected LCCCallback callback;
	
	public OSGOperationFactory$OSGRESTCallback(OSGOperationFactory factory, LCCCallback callback) {
		this.factory = factory;
		this.callback = callback;
	}
	
	@Override
	public final void onResponse(RESTResponse response){
        InputStream is = null;
		try {
			is = response.getInputStream();
			JSONObject jObj = new JSONObject(OSGJSONConvertor.readString(is));
			RESTResponse restResponse = new RESTResponse(response.getStatusCode(), response.getHeaders(), OSGJSONConvertor.convertResponse(jObj));
			this.callback.onResponse(new LCCResponse(restResponse));
		} catch(Throwable ex) {
			this.callback.onError(ThrowableMapper.mapThrowable(ex));
		} finally {
            if(is != null) {
                try{
                	is.close();
                }catch(IOException ex){ex.printStackTrace();}
            }
		}
	}
	
	@Override
	public final void onError(Throwable error){
		// Transport errors reuse the factory's shared error decoding.
		factory.reportError(error, this.callback);
	}
}
