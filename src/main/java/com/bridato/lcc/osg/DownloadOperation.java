/*
 * Downloads one content item to a file path as a runnable operation. run refuses an existing file
 * unless overwrite is set. It then builds a Content request from the token and the factory's
 * server and user, attaches a DownloadOperation$1 callback that writes the body, and runs it in
 * place. The package-private fields are shared with that callback: it reads filePath, bufferSize,
 * fileStreamFactory and cancelled, and writes totalLength and bytesWritten.
 */
package com.bridato.lcc.osg;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.osg.user.useruid.objects.ct.contenttoken.Content;
import com.bridato.lcc.platform.FileStreamFactory;
import com.bridato.lcc.platform.Log;
import com.bridato.lcc.util.ThrowableMapper;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.io.IOException;

public class DownloadOperation implements LCCOperation {
	String filePath;
	private String contentToken;
	
	/**
	 * The field is volatile so that a write from another thread is seen by the copy loop without
	 * locking.
	 */
	volatile boolean cancelled;
	
	private static int DEFAULT_BUFFER_SIZE = 110;
	
	long totalLength;
	int bufferSize;
	
	// the total number of bytes written so far
	long bytesWritten;
	
	private Object context;
	
	LCCCallback callback;
	
	OSGOperationFactory factory;
	private HttpUtils httpUtils;
	private RESTDispatcher dispatcher;
	
	private RESTOperation currentOperation;
    FileStreamFactory fileStreamFactory;
    Log log;
    
    private boolean overwrite;

    /**
     * Downloads the content behind contentToken into filePath; an existing file is refused unless
     * overwrite is set.
     */
    public DownloadOperation(OSGOperationFactory factory, FileStreamFactory fileStreamFactory, String contentToken,
            String filePath, boolean overwrite, Object context, LCCCallback callback, Log log) {
        this.factory = factory;
        this.httpUtils = factory.httpUtils;
        this.dispatcher = factory.dispatcher;
        this.fileStreamFactory = fileStreamFactory;
        this.contentToken = contentToken;
        this.filePath = filePath;
        this.overwrite = overwrite;
        this.context = context;
        this.callback = callback;
        this.log = log;
        // -1 marks the length as unknown, so the callback reads Content-Length on the first
        // response.
        this.totalLength = -1;
        this.bufferSize = DEFAULT_BUFFER_SIZE;
    }
    
    @Override
    public void run(){
    	cancelled = false;
    	//first let's see if we can do the download
    	try {
    		// The file check runs before any request, so nothing is sent when the file exists and
    		// overwrite is false.
    		if(!overwrite && this.fileExists(this.filePath)){
    			callback.onError(new IllegalStateException(this.filePath+" already exists"));
    			return;
    		}
    		if(cancelled){
    			return;
    		}
    		//then let's start the download
    		final Throwable[] errors = new Throwable[]{null};
    		Content content = new Content(dispatcher, httpUtils, factory.getDefaultServer() , null ,null, this.contentToken, factory.getUserUid());
    		
			currentOperation = content.getContent(false, context, new DownloadOperation$1(this, errors), factory.getBaseUrl(), null, "*/*");
    		currentOperation.run();
    		if(cancelled){
    			return;
    		}
    		// Errors recorded by the callback are passed on unmapped, unlike in the catch below,
    		// which maps them through ThrowableMapper.
    		if(errors[0] != null){
    			//there was an error running the download
    			this.callback.onError(errors[0]);
    		}
    	}catch(Throwable throwable){
    		callback.onError(ThrowableMapper.mapThrowable(throwable));
    		
        }
    	
    }
  
    /**
     * A file counts as present if it opens for reading; any IOException counts as absent.
     */
    private boolean fileExists(String filePath){
    	try{
    		fileStreamFactory.openInputStream(filePath).close();
    		return true;
    	}catch (IOException ex) {
			return false;
		}
    }
	
}
