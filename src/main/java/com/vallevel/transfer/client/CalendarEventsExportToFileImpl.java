package com.vallevel.transfer.client;

import android.content.Context;

import com.vallevel.sync.client.connector.BConnectorFactory;
import com.vallevel.sync.client.connector.event.BEventConnector;

import java.io.IOException;
import java.util.HashMap;

/** Exports the calendar events through the event connector. */
public class CalendarEventsExportToFileImpl extends BPIMItemsExportToFileImpl {

	public CalendarEventsExportToFileImpl(Context context) throws IOException {
		connector = BConnectorFactory.createConnector(context, BEventConnector.class.getName(), 3, new HashMap(), null, null);
	}
}
