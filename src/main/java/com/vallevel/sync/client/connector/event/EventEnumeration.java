/*
 * Walks calendar events one at a time and hands each one out as a sync id through the Enumeration
 * interface. initEnumeration must run first: it stores the mode, fields and filter, runs
 * queryCursor and puts the cursor on its first row. Each nextElement then reads the current row,
 * loads the event, builds its sync id and moves the cursor ahead, closing it when the rows run
 * out. Subclasses change which rows are read by overriding buildSelection and queryCursor.
 * getCount runs its own id-only query once and caches the answer.
 */
package com.vallevel.sync.client.connector.event;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.engine.engineclient.SyncException;
import com.vallevel.sync.client.engine.engineclient.TSyncId;
import com.vallevel.sync.client.pim.BPimConnector;
import com.vallevel.sync.client.pim.api.IFields;
import com.vallevel.sync.client.pim.api.IPIMFilterRecord;
import com.vallevel.tools.InvalidNextElementException;
import com.vallevel.tools.calendar.CalendarTools;
import com.vallevel.tools.calendar.CalendarTools$Events;
import com.vallevel.tools.calendar.CalendarTools$Instances;

import java.util.Enumeration;

public class EventEnumeration implements Enumeration {

	private final static boolean localDebug = BPimConnector.LOCAL_DEBUG;

	protected Context context;
	protected BEventList list;
	/**
	 * Stays null unless initEnumeration receives a TEventFilter; null means every matching event
	 * row is read, with no time bounds.
	 */
	protected BEventConnector.TEventFilter filter = null;
	protected IFields fields;
	protected int syncMode;

	/**
	 * Null means not counted yet; once set, getCount returns it without querying again.
	 */
	protected Integer count;
	protected Cursor cursor;
	protected boolean hasMore; // true if there are more elements to enumerate
	/**
	 * Id of the event last returned, used to skip further rows that carry the same event id;
	 * initEnumeration resets it to -1.
	 */
	protected long lastId;

	protected EventEnumeration(Context context, BEventList list) {
		if (localDebug) {
			String tag = CoreConfig.TAG;
		}
		this.context = context;
		this.list = list;
	}

	/**
	 * Default selection is by calendar id with no account; subclasses may ignore the id.
	 */
	protected String buildSelection(long calendarId) {
		return CalendarTools$Events.buildSelection(null, calendarId, list.selectionMode);
	}

	public final void closeCursor() {
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
	}

	public final void initEnumeration(int a_SyncMode, IFields a_Fields, IPIMFilterRecord a_Filter) {

		if (localDebug) {
			String tag = CoreConfig.TAG;
		}
		syncMode = a_SyncMode;
		fields = a_Fields;
		lastId = -1;

		// A filter of any other type is ignored, so filter keeps whatever value it already had.
		if (a_Filter instanceof BEventConnector.TEventFilter)
			filter = (BEventConnector.TEventFilter) a_Filter;

		// A cursor still open from an earlier call is reused as it stands, and hasMore is not
		// touched.
		if (cursor == null) {
			cursor = queryCursor();
			if (localDebug && cursor != null) {
				String tag = CoreConfig.TAG;
			}
			if (cursor != null && cursor.moveToFirst()) {
				if (localDebug) {
					String tag = CoreConfig.TAG;
				}
				hasMore = true;
			} else {
				// Reached both when the query returned null and when it returned no rows.
				Log.w(CoreConfig.TAG, "SYNC - EventEnumeration - initEnumeration: moveToFirst() failed.");
				hasMore = false;
				closeCursor();
			}
		}
	}

	protected Cursor queryCursor() {
		if (localDebug) {
			String tag = CoreConfig.TAG;
		}
        long calendarId = CalendarTools.loadCalendarId(context);
		// A calendar id of -1 is treated as no calendar and gives an empty cursor, which ends the
		// enumeration.
		if(calendarId == -1){
			if(CoreConfig.DEBUG) {
				String tag = CoreConfig.TAG;
			}
			return new MatrixCursor(new String[]{});
		}

		String selection;
		
		if (filter == null) {
            selection = buildSelection(calendarId);
            return context.getContentResolver().query(CalendarTools$Events.getContentUri(),
                    CalendarTools$Events.projection, selection, null, null);
        } else {
            long sinceMillis = filter.sinceMillis;
            long beforeMillis = filter.beforeMillis;

            if (localDebug) {
                String tag = CoreConfig.TAG;
            }
            selection = buildSelection(calendarId);
            return CalendarTools$Instances.queryInstances(context.getContentResolver(), CalendarTools$Instances.projection2,
                    selection, null, sinceMillis, beforeMillis, "event_id");
        }
	}

	public final int getCount() {
		if (count != null) {
			if (localDebug) {
				String tag = CoreConfig.TAG;
			}
			return count;
		}

		// Set before querying, so that if the resolver returns null, -1 is cached and returned on
		// later calls.
		count = -1;

        long calendarId = CalendarTools.loadCalendarId(context);
		// The count query uses the Events table and no filter bounds, so it can differ from the
		// number of ids the enumeration hands out.
		String selection = buildSelection(calendarId);
		Cursor c = context.getContentResolver().query(CalendarTools$Events.getContentUri(),
                new String[]{"_id"}, selection, null, null);
		
		if (c != null) {
			count = c.getCount();
			c.close();
		}

		if (localDebug) {
			String tag = CoreConfig.TAG;
		}
		return count;
	}

	// ---------------------------------------------------------------------
	// Implementation of Enumeration interface
	// ---------------------------------------------------------------------

	@Override
	public boolean hasMoreElements() {
		// hasMore is set ahead of time by the move to the next row at the end of each read.
		return hasMore;
	}

	@Override
	public Object nextElement() {
		return readNextSyncId();
	}

	// ---------------------------------------------------------------------
	// Private methods
	// ---------------------------------------------------------------------

	private TSyncId readNextSyncId() {

		if (localDebug) {
			String tag = CoreConfig.TAG;
		}
		// Stays null when the enumeration is over or when only rows of the last event were left.
		TSyncId syncId = null;

		if (hasMore && (cursor != null)) {
			try {
				long id = cursor.getLong(0);

				// skip the rows of an event already returned
				while (lastId == id) {
					if (cursor.moveToNext()) {
						id = cursor.getLong(0);
					} else {
						break;
					}
				}
				// Rows with event ids 5, 5, 7: the first call returns 5 and moves to the second
				// row; the next call sees 5 again, moves to 7 and returns 7. With rows 5, 5 only,
				// the second call ends on 5 and returns null.
				if (lastId != id) {
					lastId = id;

					BEvent ev = BEvent.createAndLoad(context, list, cursor, fields);

					// Mode 0 carries the event's hash code with a 0 value; every other mode
					// carries the loaded event object itself.
					if (syncMode == 0) {
						syncId = new TSyncId(ev.getId(), 0L, ev.hashCode());
					} else {
						syncId = new TSyncId(ev.getId(), ev);
					}
				}
			} catch (SyncException e) {
				// The finally block still advances the cursor, so a row that fails to load is
				// passed over on the next call.
				throw new InvalidNextElementException(e.getMessage(), e.getId());
			} finally {
				// we pre-fetch next available event
				hasMore = cursor.moveToNext();
				if (!hasMore)
					closeCursor();
			}
		}

		return syncId;
	}

}
