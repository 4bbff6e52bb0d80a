/*
 * Uploads a local file as one object for the current user and hands the parsed JSON reply to the
 * LCC callback. A non-resumable run sends the whole file in one upload request. A resumable run
 * creates a resumable object to learn its Location, sends the file in order through one SHA-256
 * checksum stream, chunk by chunk, then posts to Location + "/finalize". A run after a cancel or
 * failure asks the server by a HEAD on the saved location how far it got and carries on from
 * there. uploadOffset, etag, location and checksumStream carry progress across chunks and runs;
 * each REST callback parks its error in a one-slot array that is rethrown once run() returns.
 */
package com.bridato.lcc.osg;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.io.BoundedInputStream;
import com.bridato.lcc.io.ChecksumInputStream;
import com.bridato.lcc.osg.user.useruid.Objects;
import com.bridato.lcc.osg.user.useruid.objects.resumable.Create;
import com.bridato.lcc.platform.FileInputStream;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.lcc.platform.Log;
import com.bridato.lcc.platform.Platform;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResponse;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class UploadOperation implements LCCOperation {
	RESTOperation restOperation;
	/**
	 * Index of the next byte to send; the server's reply sets it to the end of its Content-Range
	 * plus one.
	 */
	long uploadOffset;
	long fileSize;
	/**
	 * Last ETag from the server, sent as If-Match on the next chunk, and on finalize when
	 * checksums are off.
	 */
	String etag;
	/**
	 * URL of the resumable object from the create reply's Location header; a chunk reply may
	 * replace it, and a resumed run needs it already set.
	 */
	String location;
	boolean checksumEnabled;
	/**
	 * Stays null in the shown code until finalizeUpload sets it to "SHA256-" plus the whole-file
	 * digest; the non-resumable upload passes it as it stands.
	 */
	private String checksum;
	private String localFilePath;
	private String contentType;
	private HttpUtils httpUtils;
	private Platform platform;
	private int chunkSize;
	/**
	 * Chooses the HEAD branch over creating a new object; set only when run() starts while
	 * cancelled is true.
	 */
	private boolean resuming;
	private boolean resumable;
    RESTDispatcher dispatcher;
    LCCCallback callback;
    /**
     * Volatile so that a cancel written on another thread is seen by the checks made after each
     * REST run().
     */
    volatile boolean cancelled;
    /**
     * Open over the file with its position at uploadOffset; null means it must be reopened and
     * skipped forward before the next chunk.
     */
    ChecksumInputStream checksumStream;
    Log log;
    Object requestTag;
    OSGOperationFactory operationFactory;

    /**
     * Uploads localFilePath as one object: in a single request, or when resumable in chunks of
     * chunkSize bytes (the rest of the file at once when zero or less), checked against the
     * server's running SHA-256 when checksumEnabled.
     */
    public UploadOperation(OSGOperationFactory operationFactory, Platform platform, String localFilePath, String contentType,
            boolean resumable, int chunkSize, boolean checksumEnabled, Object requestTag, LCCCallback callback, Log log) {
        this.operationFactory = operationFactory;
        this.dispatcher = operationFactory.dispatcher;
        this.httpUtils = operationFactory.httpUtils;
        this.platform = platform;
        this.localFilePath = localFilePath;
        this.contentType = contentType;
        this.resumable = resumable;
        this.chunkSize = chunkSize;
        this.checksumEnabled = checksumEnabled;
        this.requestTag = requestTag;
        this.callback = callback;
        this.log = log;
    }
	@Override
	public void run() {
	    // If the operation was cancelled before it ran again, resume the upload.
        if (cancelled) {
            resuming = true;
        }
        // Cleared so that the checks below only react to a cancel that arrives during this run.
        cancelled = false; // reset
		try {
		    long len = platform.getFileStreamFactory().fileSize(localFilePath);
		    // A size of zero or less fails here, before any request is made.
		    if (len <=0 ) {
		    	throw new IllegalArgumentException("Invalid localFilePath");
		    }
		    fileSize = len;
		    // Return if cancelled meanwhile
		    if (cancelled) {
    		    return;
    		}
	        if (!resumable) {
	        	final FileInputStream stream = platform.getFileStreamFactory().openInputStream(localFilePath);
				Objects obj = new Objects(dispatcher, httpUtils, operationFactory.getDefaultServer(), 
						null, null, operationFactory.getUserUid());
				// An anonymous callback cannot assign a local, so it stores its error in this
				// one-slot array, which is read once run() returns.
				final Throwable[] errors = new Throwable[1];
				errors[0] = null;
				restOperation = obj.uploadObject(false, requestTag, new RESTCallback() {

					@Override
					public void onError(Throwable exeption) {
						errors[0] = exeption;
					}

					@Override
					public void onResponse(RESTResponse response) {
						try {
							InputStream in = null;
							try {
								in = response.getInputStream();
								// Parse failures and exceptions thrown by the caller's callback
								// are caught below and land in errors[0], so they are reported
								// like network errors.
								JSONObject jo = new JSONObject(OSGJSONConvertor.readString(in));
								Object ret = OSGJSONConvertor.convert(jo);
								RESTResponse result = new RESTResponse(response.getStatusCode(), response.getHeaders(), ret);
								final LCCResponse lccResponse = new LCCResponse(result);
								callback.onResponse(lccResponse);
							} finally {
							    if (in != null) {
	                                try {
	                                    in.close();
	                                } catch (IOException e) {
	                                    log.error("UploadOperation", e.getMessage(), e);
	                                }
	                            }
							}
						} catch (Throwable t) {
							errors[0] = t;
						}

					}
				}, 
				operationFactory.getBaseUrl(), stream, fileSize, contentType,
				Long.toString(fileSize), checksum == null?null:checksum, OSGOperationFactory.getAcceptType());
				restOperation.run();
				// An error is dropped if cancelled was set meanwhile, so a cancel is not reported
				// as a failure.
				if (!cancelled && errors[0] != null) {
				    throw errors[0];
				}
	        } else {
	        	if (resuming) {
			        // get info about object on server (eTag, content-range)
					final Throwable[] errors = new Throwable[1];
					errors[0] = null;
					restOperation = dispatcher.newHeadOperation(false, null, location, 
							null, OSGOperationFactory.getAcceptType(), operationFactory.getBaseUrl(), requestTag, new RESTCallback() {
 
								@Override
								public void onError(Throwable exception) {
									errors[0] = exception;
								}

								@Override
								public void onResponse(RESTResponse response) {
									try {
										// Reset so that a missing header leaves -1 or null, which
										// the checks below turn into errors.
										uploadOffset = -1;
										etag = null;
										KeyValuePair[] headers = response.getHeaders();
										for (int i = 0; i < headers.length; i++) {
											final KeyValuePair header = headers[i];
											final String key = header.getKey();
											if ("ETag".equals(key)) {
												etag = header.getValue();
											} else if ("Content-Range".equals(key)) {
												String val = header.getValue();
												// For "bytes 0-1023/4096" this keeps "1023/4096",
												// then "1023", so uploadOffset becomes 1024.
												val = val.substring(val.indexOf("-")+1);
												final int index = val.indexOf('/');
												if (index >= 0) {
													val = val.substring(0,index);
												}
												uploadOffset = Long.parseLong(val)+1;
											}
										}
										if (uploadOffset < 0) {
											throw new Exception("Missing, or invalid, Content-Range header in server response");
										} else if (etag == null) {
											throw new Exception("Missing, or invalid, ETag header in server response");
										}
										// An offset at or past the file size means the server
										// holds every byte, so only the finalize request is left.
										if (uploadOffset >= fileSize) {
											finalizeUpload();
										} else {
										    // The whole remaining chunk loop and the finalize run
										    // inside this callback; any error they throw is caught
										    // below into errors[0].
										    uploadChunk();
										}

									} catch (Throwable t) {
										errors[0] = t;
									}
								}

							
							
			        });
					restOperation.run();
					if (!cancelled && errors[0] != null) {
						throw errors[0];
					}

	        	} else {
	                // First resumable run: create the object on the server, then upload from
	                // there.
	                final Create create = new Create(dispatcher, httpUtils, operationFactory.getDefaultServer(), 
	                        null, null, operationFactory.getUserUid());
	                final Throwable[] errors = new Throwable[1];
	                errors[0] = null;
	                restOperation = create.newCreateOperation(false, requestTag, new RESTCallback() {

	                    @Override
	                    public void onError(Throwable exeption) {
	                        errors[0] = exeption;
	                    }

	                    @Override
	                    public void onResponse(RESTResponse response) {
	                        try {
	                            KeyValuePair[] headers = response.getHeaders();
	                            for (int i = 0; i < headers.length; i++) {
	                                final KeyValuePair header = headers[i];
	                                final String key = header.getKey();
	                                if ("Location".equals(key)) {
	                                    location = header.getValue();
	                                    // Only the first Location header is used.
	                                    break;
	                                }
	                            }
	                            if (location == null) {
	                                throw new NullPointerException("No location header in object.upload.resumable.create response");
	                            }
	                            // Starts sending at the current uploadOffset, which is zero on a
	                            // fresh instance.
	                            uploadChunk();
	                        } catch (final Throwable t) {
	                            errors[0] = t;
	                        }
	                    }
	                }, operationFactory.getBaseUrl(), OSGOperationFactory.getAcceptType());
	                restOperation.run();
	                if (!cancelled && errors[0] != null) {
                        throw errors[0];
                    }
	        	}
	        }
		} catch (final Throwable t) {
            log.error("UploadOperation", t.getMessage(), t);
            // Marks the run as stopped, so the next run() takes the resuming branch and asks the
            // server for its offset.
            cancelled = true;
		    if (restOperation != null) {
                restOperation.cancel();
                restOperation = null;
		    }
		    // Closing and nulling the stream makes the next chunk reopen the file and skip to the
		    // offset the server reports.
		    if (checksumStream != null) {
                try {
                    checksumStream.close();
                } catch (IOException e) {
                    log.error("UploadOperation", e.getMessage(), e);
                }
                checksumStream = null;
            }
			operationFactory.reportError(t, callback);
		}
	}
    /**
     * Opens a new checksum stream positioned at uploadOffset. The skipped bytes are read, so they
     * go into the digest. The skip loop stops early if skip makes no progress.
     */
    private void openChecksumStream() throws IOException {
        checksumStream = new ChecksumInputStream(platform.getFileStreamFactory().openInputStream(localFilePath), platform, "SHA-256");
        long count = 0;
        while (count < uploadOffset) {
            long skipped = checksumStream.skip(uploadOffset-count);
            if (skipped <= 0) {
                break;
            } else {
                count += skipped;
            }
        }
    }

    /**
     * Sends the file from uploadOffset to fileSize, one chunk per request, then calls
     * finalizeUpload. Every chunk reads the next bytes of the shared checksumStream, so the chunks
     * must go out in order and from a single thread.
     */
    final void uploadChunk() throws Throwable {
        do {
            final Throwable[]  errors = new Throwable[1];
            errors[0] = null;
            // Opened on the first chunk and again after a reply moved the offset and dropped the
            // stream.
            if (checksumStream == null) {
                openChecksumStream();
            }
            KeyValuePair[] headers;
            // If-Match is sent only once an ETag is known; the first chunk after create has none.
            if (etag != null) {
                headers = new KeyValuePair[2];
            } else {
                headers = new KeyValuePair[1];
            }
            final long end;
            final String contentRange;
            // With uploadOffset 2048, chunkSize 1024 and fileSize 2500, end is min(3072, 2500) =
            // 2500, so this chunk holds 452 bytes and the range reads "2048-2500/2500".
            if (chunkSize > 0) {
                end = Math.min(uploadOffset + chunkSize,fileSize);
            } else {
                end = fileSize;
            }
            // With chunkSize zero or less, end is already fileSize, so both forms give the same
            // range for the rest of the file.
            if (chunkSize < 0) {
                contentRange = uploadOffset + "-" + fileSize + "/" + fileSize;
            } else {
                contentRange = uploadOffset + "-" + end + "/" + fileSize;
            }
            headers[0] = new KeyValuePair("Content-Range",contentRange);
            if (etag != null) {
                headers[1] = new KeyValuePair("If-Match",etag);
            }
            final long chunk = end - uploadOffset;
            // Bounds the read to exactly chunk bytes, leaving checksumStream at end for the next
            // pass.
            final BoundedInputStream bin = new BoundedInputStream(checksumStream,chunk);
            restOperation = dispatcher.newPutStreamOperation(false, bin, chunk, contentType, null, location, 
                    headers, OSGOperationFactory.getAcceptType(), operationFactory.getBaseUrl(), requestTag, new RESTCallback() {
    
                @Override
                public void onError(Throwable exeption) {
                    errors[0] = exeption;
                }
    
                @Override
                public void onResponse(RESTResponse response) {
                    try {
                    	// Assumes the server took the whole chunk; a Content-Range below overrides
                    	// this, so previousOffset differs from uploadOffset afterwards only when
                    	// the server disagrees.
                    	uploadOffset = end;
                    	LCCCallback cb = callback;
                        KeyValuePair[] headers = response.getHeaders();
                        final long previousOffset = uploadOffset;
                        etag = null;
                        for (int i = 0; i < headers.length; i++) {
                            final KeyValuePair header = headers[i];
                            if ("ETag".equals(header.getKey())) {
                            	etag = header.getValue();
                            } else if ("Content-Range".equals(header.getKey())) {
                            	String val = header.getValue();
                            	val = val.substring(val.indexOf("-")+1);
                            	final int index = val.indexOf('/');
                            	if (index >= 0) {
                            		val = val.substring(0,index);
                            	}
                            	final long serverUploadOffset = Long.parseLong(val)+1;
                            	// If the server holds a different amount, its offset wins, and the
                            	// dropped stream is later reopened and skipped to that offset so
                            	// that the bytes and the digest match what the server has.
                            	if ( serverUploadOffset != uploadOffset) {
                            		uploadOffset = serverUploadOffset;
                            		// Somehow the number of bytes the server received does
                            		// not match the number sent.
                            		// set checksumStream = null, so that we start over
                                    checksumStream.close();
                                    checksumStream = null;
                            	}
                            } else if ("Location".equals(header.getKey())) {
                                location = header.getValue();
                            }
                        }
                        if (etag == null) {
                            throw new Exception("Missing, or invalid, ETag header in server response");
                        }
                        // The running digest is compared only mid-upload and only while the stream
                        // is in step with the server. The last chunk is checked instead by the
                        // finalize request's If-Match.
                        if (checksumEnabled && uploadOffset != fileSize &&
                        		checksumStream != null && uploadOffset == previousOffset) { // make sure the checksumstream
                        	// is in sync with the upload
                        	// get the checksum
                            String calculatedChecksum = checksumStream.getDigest();
                            if (calculatedChecksum != null) {
                                // remote checksum is in the form "SHA256-checksum"
                                // local is just "checksum", so prepend SHA256- to local
                                if (!("SHA256-" + calculatedChecksum).equalsIgnoreCase(etag)) {
                                    final Throwable[] errors = new Throwable[1];
                                    errors[0] = null;
                                    // On a mismatch the partial object is deleted. The upload then
                                    // fails with a checksum error, unless the delete itself fails
                                    // first and its own error is thrown.
                                    restOperation = dispatcher.newDeleteOperation(false, null, location, 
                                            null, OSGOperationFactory.getAcceptType(), operationFactory.getBaseUrl(), requestTag, new RESTCallback() {
             
                                                @Override
                                                public void onError(Throwable exception) {
                                                    errors[0] = exception;
                                                }

                                                @Override
                                                public void onResponse(RESTResponse response) {
                                                    // Nothing to do once the object is deleted
                                                }
                                            });
                                    restOperation.run();
                                    if (!cancelled && errors[0] != null) {
                                        throw errors[0];
                                    }
                                    throw new Exception("Calculated checksum does not match value returned from server");
                                }
                            }
                        }
                    } catch (Throwable t) {
                        errors[0] = t;
                    } 
                }
    
            });
            restOperation.run();
            // Enable cancel from callback
            if (cancelled) {
                return;
            }
            // Rethrown here so that run() logs it, cancels and reports it; the caller's cancel in
            // the branch above returns without one.
            if (errors[0] != null) {
                throw errors[0];
            }
        } while (uploadOffset < fileSize);
        finalizeUpload();
    }
	/**
	 * Posts to location + "/finalize" with If-Match set to the whole-file "SHA256-" checksum when
	 * checksums are on, else to the last ETag. The JSON reply is parsed and passed to the caller's
	 * callback, as in the single-request upload.
	 */
	final void finalizeUpload() throws Throwable {
        if (checksumEnabled && checksum == null) {
            // The digest has to be taken before the stream is closed below. A checksum given by
            // the caller is used as it stands.
            // With no stream left, the server holds the whole file, so skipping to uploadOffset
            // digests every byte of it.
            if (checksumStream == null) {
                openChecksumStream();
            }
            // The stream was opened at byte zero and has read or skipped every byte up to
            // fileSize, so the finished digest covers the whole file.
            checksum = "SHA256-" + checksumStream.finishDigest();
        }
        // Closed here so that a later resume starts from a fresh stream.
        if (checksumStream != null) {
            checksumStream.close();
            checksumStream = null;
        }
        final Throwable[] errors = new Throwable[1];
        errors[0] = null;
	    KeyValuePair[] headers = new KeyValuePair[1];
        // With checksums on, the server is asked to match the whole-file digest; otherwise only
        // that the object is unchanged since the last chunk.
        if (checksumEnabled ) {
            headers[0] = new KeyValuePair("If-Match", checksum);

        } else {
            headers[0] = new KeyValuePair("If-Match", etag);
        }
        restOperation = dispatcher.newPostOperation(false, null, location + "/finalize", 
                headers, OSGOperationFactory.getAcceptType(), operationFactory.getBaseUrl(), requestTag, new RESTCallback() {

                    @Override
                    public void onError(Throwable exeption) {
                        errors[0] = exeption;
                    }

                    @Override
                    public void onResponse(RESTResponse response) {
                        try {
                            InputStream in = null;
                            try {
                                in = response.getInputStream();
                                JSONObject jo = new JSONObject(OSGJSONConvertor.readString(in));
                                Object ret = OSGJSONConvertor.convert(jo);
                                RESTResponse result = new RESTResponse(response.getStatusCode(), response.getHeaders(), ret);
                                final LCCResponse lccResponse = new LCCResponse(result);
                                callback.onResponse(lccResponse);
                            } finally {
                            	if (in != null) {
	                                try {
	                                    in.close();
	                                } catch (IOException e) {
	                                    log.error("UploadOperation", e.getMessage(), e);
	                                }
                                        
                            	}
                            }
                        } catch (Throwable t) {
                            errors[0] = t;
                        }

                    }
                }
            );
        restOperation.run();
        // As in the chunk loop, a cancel suppresses any error recorded by the finalize callback.
        if (cancelled) {
            return;
        }
        if (errors[0] != null) {
            throw errors[0];
        }	
    }
}
