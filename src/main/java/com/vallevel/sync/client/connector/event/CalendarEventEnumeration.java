/*
 * Narrows the base event enumeration so that rows are chosen by the list's calendar account
 * instead of a single calendar id. Both query paths ignore the calendar id and build their
 * selection from the account and the list's selection mode. Without a filter it reads event rows,
 * and with one it reads instance rows between the filter's two time bounds. A list with no account
 * yields an empty cursor, so the enumeration ends at once.
 */
package com.vallevel.sync.client.connector.event;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.pim.BPimConnector;
import com.vallevel.tools.calendar.CalendarTools$Events;
import com.vallevel.tools.calendar.CalendarTools$Instances;

public class CalendarEventEnumeration extends EventEnumeration {
	
    private static final boolean localDebug = BPimConnector.LOCAL_DEBUG;

	protected CalendarEventEnumeration(Context context, BEventList list) {
		super(context, list);
		if (localDebug) {
			String tag = CoreConfig.TAG;
		}
	}
	
	@Override
	protected final String buildSelection(long calendarId) {
		// events are selected by calendar account, the calendar id is not used
		return CalendarTools$Events.buildSelection(list.getCalendarAccount(), -1, list.selectionMode);
	}
	
	@Override
	protected final Cursor queryCursor() {
		if (localDebug) {
			String tag = CoreConfig.TAG;
		}
		String selection;
		// The empty, column-less MatrixCursor fails moveToFirst, so initEnumeration sets hasMore
		// to false and closes it without an error.
		if(list.getCalendarAccount() == null){
			if (CoreConfig.DEBUG) {
				String tag = CoreConfig.TAG;
			}
			return new MatrixCursor(new String[]{});
		}

		if (filter == null) {
			selection = buildSelection(-1);
            return context.getContentResolver().query(CalendarTools$Events.getContentUri(),
                    CalendarTools$Events.projection, selection, null, null);
		} else {
			long sinceMillis = filter.sinceMillis;
			long beforeMillis = filter.beforeMillis;

			if (localDebug) {
				String tag = CoreConfig.TAG;
			}
			// The Instances selection is built here directly, because buildSelection in this class
			// returns the Events form of the selection.
			selection = CalendarTools$Instances.buildSelection(list.getCalendarAccount(), -1, list.selectionMode);
			return CalendarTools$Instances.queryInstances(context.getContentResolver(), CalendarTools$Instances.projection2,
                    selection, null, sinceMillis, beforeMillis, "event_id");
		}
	}
}
