package com.vallevel.transfer.client;

import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.transfer.ITransferListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Writes the PIM items of an exporter into an XML file
 */
public class StreamProcessor {
    /**
     * Always false because of the "&& false"; the guarded logs never run.
     */
    private static final boolean  debugEnabled=  CoreConfig.DEBUG&&false;

	private PIMItemsExportToFile exporter;
	
	private FileOutputStream outputStream;
	
	private int processedCount = 0;
	
	private boolean cancelled = false;
	
	public StreamProcessor() throws IOException {
	}
	
	/** 
	 * Set and start the exporter of the PIM Component to export 
	 * @throws IOException 
	 */
	public final void setExporter(PIMItemsExportToFile exporter) throws IOException {
	    this.exporter = exporter;
	    // The exporter is started here, so its id list is built when set, not when exportToFile
	    // runs.
	    this.exporter.start();
		
		processedCount = 0;
	}
	
	/**
	 * Get the count of items to export
	 */
	public final int getCount() {
		int count = 0;

		if(null != exporter) {
			count = exporter.getCount();
		}
		
		if(count < 0) {
			count = 0;
		}

		return count;
	}
	
	/**
	 * Get the count of Processed Items
	 */
	public final int getProcessedCount() {
		return processedCount;
	}

	/**
	 * set cancel flag to stop the export
	 * @param cancel
	 */
	public final void setCancelled(boolean cancel) {
		cancelled = cancel;
	}

	/**
	 * serialize the exporter's items into the file at the given path
	 * @param listener
	 * @return a stream reading the export file, or null on failure
	 */
	public final InputStream exportToFile(ITransferListener listener, String path) {
		FileInputStream res = null;
		try {
			processedCount = 0;

			final File file = new File(path);
			if(file.exists()) {
			    file.delete();
			}
	
			// The path must have a parent directory; otherwise getParentFile() is null and the
			// method returns null.
			file.getParentFile().mkdirs();
	
			outputStream = new FileOutputStream(file.getAbsolutePath());
			outputStream.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>".getBytes("UTF-8"));
			outputStream.write("<item-list count=\"".getBytes("UTF-8"));
			// The count is the exporter's total, not the items written; e.g. 10 ids with 2 skipped
			// gives count="10" and 8 item elements.
			outputStream.write(String.valueOf(exporter.getCount()).getBytes("UTF-8"));
			outputStream.write("\">".getBytes("UTF-8"));
	
			boolean needFlushAndCloseItemList = false;
	
			try {
				final int total = exporter.getCount();
				// Cancellation is checked once per item, between writes.
				while(exporter.hasNext() && !cancelled) {
					exporter.moveNext();
					final long id = exporter.getId();
					if (id <= 0) {
						if(debugEnabled) Log.v(CoreConfig.serviceName, "StreamProcessor ...I must skip this ItemId: Id = " + id);
						needFlushAndCloseItemList = true;
						continue;
					}
					final byte[] data = exporter.getData();
					if(null != data) {
						outputStream.write("<item id=\"".getBytes("UTF-8"));
						outputStream.write(String.valueOf(id).getBytes("UTF-8"));
						// Data is written raw inside CDATA, so it must not contain "]]>".
						outputStream.write("\"><![CDATA[".getBytes("UTF-8"));
						outputStream.write(data);
						outputStream.write("]]></item>".getBytes("UTF-8"));
					} else {
						if(debugEnabled) Log.v(CoreConfig.serviceName, "StreamProcessor ...I must skip this ItemId: Id = " + id);
						needFlushAndCloseItemList = true;
						continue;
					}
	
					if(!exporter.hasNext()) {
						outputStream.write("</item-list>".getBytes("UTF-8"));
					}
					outputStream.flush();
	
					// Notify the listener of the processed item index
					if (listener != null) {
						// Post-increment makes the index zero-based; the first item reports 0 of
						// total.
						listener.onProgress(processedCount++, total, 0);
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// an item was skipped, so add the closing tag
				if (needFlushAndCloseItemList) {
					if(debugEnabled) Log.v(CoreConfig.serviceName, "We should flush it...");
					outputStream.write("</item-list>".getBytes("UTF-8"));
					outputStream.flush();
				}

				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException io) {
					}
				}

				exporter.close();
				// The file is reopened for reading even after a caught IOException in the loop;
				// the caller must close it.
				res = new FileInputStream(file.getAbsolutePath());
			}
			
			if (listener != null) {
				listener.onCompleted();
			}

		} catch (Exception e) {
			// Any other failure, including one thrown from the finally block, yields null and
			// skips onCompleted.
			res = null;
		}
		
		return res;
	}
	
	/**
	 * cancel
	 */
	public final void cancel() {
		// Closes resources directly and does not set the cancelled flag.
		if(debugEnabled) 	Log.v(CoreConfig.serviceName, "StreamProcessor doCancel");

		if(null != exporter) {
			exporter.close();
		}
		if(null != outputStream) {
			try {
				outputStream.close();
			} catch (IOException e) {
			}
		}
	}
}
