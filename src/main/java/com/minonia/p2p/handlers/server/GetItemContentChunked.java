package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpEngine.Response;
import com.minonia.p2p.utilities.RangeParser;
import com.minonia.p2p.utilities.RangeParser.Range;

import java.util.Map;

public class GetItemContentChunked extends ResponseHandler {

	public GetItemContentChunked(ILogging aLogger, IConfiguration configuration,
			IServerCallback callback, String aAuthorizationToken,
			Encryption csecHelper, Map<String, String> aHeaders,
			Map<String, String> aParams) {
		super(aLogger, configuration, callback, aAuthorizationToken,
				csecHelper, aHeaders, aParams);
	}

    @Override
    public final Response respond() {
    	logger.info(GetItemContentChunked.class.getSimpleName());
		try {
			if (!parameters.containsKey("id")) {
				return badRequest("ID must be specified");
			}
			
			Range range = null;
			
			if (headers.containsKey("content-range"))
			{
				range = RangeParser.parse(headers.get("content-range"));
			}
			
			if(range == null){
                            return  badRequest("Range must be specified in the format" +
                                            (new RangeParser.Range(1L, 100L).toString() ));
			}
				
			String id = parameters.get("id");

			ChunkedRequest ongoing =  new ChunkedRequest(range, id);
                        
                        callback.getChunkedItem();

			return internalError();
			 
		} catch (Exception e) {
			logger.error(GetItemContentChunked.class.getSimpleName(), e);
			return  internalError();
		} 
    }    
}
