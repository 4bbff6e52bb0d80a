/*
 * Receives the response of a content download and copies its body into the target file, updating
 * the owning DownloadOperation's totalLength and bytesWritten as it goes. Transport errors go
 * through the factory's error reporting to the user's callback. Exceptions inside onResponse are
 * instead stored in errors[0], and DownloadOperation.run reports them after the request returns.
 * The operation's cancelled flag stops the copy and suppresses the success callback.
 */
package com.bridato.lcc.osg;

import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.platform.FileOutputStream;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTResponse;

import java.io.IOException;
import java.io.InputStream;

class DownloadOperation$1 implements RESTCallback {
	final DownloadOperation operation;
	/**
	 * This one-element array is shared with run(), and it is the only way exceptions from
	 * onResponse get back to it.
	 */
	final Throwable[] errors;
	
	DownloadOperation$1(DownloadOperation downloadOperation,
			Throwable[] errors) {
		this.operation = downloadOperation;
		this.errors = errors;
	}

	@Override
	public final void onError(Throwable error) {
		this.operation.factory.reportError(error, operation.callback);
	}

	@Override
	public final void onResponse(RESTResponse response) {

		InputStream inputstream = null;
        FileOutputStream fileoutputstream = null;
        try {
            // The length is read only while totalLength is still -1. A missing or non-numeric
            // Content-Length makes parseInt throw; that is logged and leaves the value at -1.
            if(operation.totalLength == -1){
                // get the length
                String l = OSGOperationFactory.findHeader(response.getHeaders(), "Content-Length");
                try {
                    operation.totalLength = Integer.parseInt(l);
                } catch (NumberFormatException e) {
                	operation.log.error("DownloadOperation", e.getMessage(), e);
                }
            }
            // read and write to file.
            try {
                fileoutputstream = operation.fileStreamFactory.openOutputStream(operation.filePath, true);
                inputstream = response.getInputStream();
                byte[] buffer = new byte[operation.bufferSize];
                int len = 0;
                while( (len = inputstream.read(buffer)) != -1) { //reads from the inputstream into the buffer
                    // Cancellation is checked before and after each write, so a cancel either
                    // skips the chunk just read or stops right after the one just written.
                    if ( operation.cancelled ){
                        break;
                    }

                    fileoutputstream.write(buffer, 0, len); //copy the buffer to the final fileoutput stream
                    fileoutputstream.flush();
                    // update progress
                    operation.bytesWritten += len;
                   
                    if( operation.cancelled ) {
                        break;
                    }
                }
            } finally {
                // An IOException on close is only logged, so it does not replace an exception
                // raised during the copy.
                if (fileoutputstream != null) {
                    try {
                        fileoutputstream.close();
                    } catch (IOException e) {
                    	operation.log.error("DownloadOperation", e.getMessage(), e);
                    }
                }
                if (inputstream != null) {
                    try {
                        inputstream.close();
                    } catch (IOException e) {
                    	operation.log.error("DownloadOperation", e.getMessage(), e);
                    }
                }
            }
            // On success the callback gets the status and headers with no body, since the body has
            // gone to the file.
            if(!operation.cancelled){
            	operation.callback.onResponse(new LCCResponse(response.getStatusCode(), response.getHeaders(), null, null));
            }
        } catch (Throwable e) {
        	errors[0] = e;
        }
     
	}

}
