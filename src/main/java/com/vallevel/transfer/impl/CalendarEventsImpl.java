/*
 * Connects calendar events in the transfer layer to two processors. Export installs a file
 * exporter on the stream processor and opens the PIM processor, and getStream then asks the stream
 * processor for the exported file. Import hands the stream to the PIM processor's parser and
 * closes the processor afterward. Most methods skip their work when the needed processor is null,
 * but importEvents throws instead. The extracted count comes from the stream processor, the
 * ignored count is fixed at zero, and reset closes the PIM processor and cancels the stream
 * processor.
 */
package com.vallevel.transfer.impl;

import android.content.Context;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.transfer.IPIMEvents;
import com.vallevel.transfer.ITransferListener;
import com.vallevel.transfer.client.CalendarEventsExportToFileImpl;
import com.vallevel.transfer.client.StreamProcessor;
import com.vallevel.transfer.parser.xml.XmlParserException;
import com.vallevel.transfer.server.handler.pim.PimProcessor;

import java.io.IOException;
import java.io.InputStream;

public class CalendarEventsImpl implements IPIMEvents {	

	// always false, whatever the debug setting
	protected final static boolean debugEnabled = CoreConfig.DEBUG && false;
	private static final String logTag = CalendarEventsImpl.class.getSimpleName() + " - ";
	private StreamProcessor streamProcessor;
	private	PimProcessor pimProcessor;
	private Context	context;
	private boolean cancelled;
	
	@Override
	public final void exportEvents() throws IOException {
		
		if(streamProcessor != null)
			streamProcessor.setExporter(new CalendarEventsExportToFileImpl(context));
		
		if (pimProcessor != null) {
			pimProcessor.open();						
		}
	}
	
	@Override
	public final  int getIgnoredCount() {
		return 0;
	}

	@Override
	public final int getExtractedCount() {
		int count = 0;
		if (streamProcessor != null) {
			count = streamProcessor.getProcessedCount();
		}
		return count;
	}

	@Override
	public final void cancel(boolean cleanup) {
		// Only the flag is set; neither processor is stopped here and the cleanup argument is not
		// read.
		cancelled = true;
	}

	@Override
	public final InputStream getStream(ITransferListener listener,	String filename) throws IOException {
		// Stays null when no stream processor is set, so callers get null rather than an
		// exception.
		InputStream file = null;

		if (streamProcessor != null) {
			file = streamProcessor.exportToFile(listener, filename);
		}
		return file;
	}

	@Override
	public final void importEvents(InputStream stream, ITransferListener listener) throws IOException {
		if (pimProcessor == null) {
			throw new IOException("Invalid parameter");
		}
		try {
			pimProcessor.parse(stream, listener);
		} catch (XmlParserException e) {
			// Parse errors of type 4 are swallowed without logging, and any other type is logged;
			// in both cases execution continues to the close below.
			if(e.getExceptionType() != 4) {
				Log.e(CoreConfig.serviceName, logTag, e);
			}
		}
		
		pimProcessor.close();
		
	}

	@Override
	public final void reset() {
		if(pimProcessor != null) {
			pimProcessor.close();
		}
		if(streamProcessor != null) {
			streamProcessor.cancel();
		}
	}	
	
}
