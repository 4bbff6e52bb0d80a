package com.vallevel.sync.client.connector.event;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.vallevel.sync.client.engine.engineclient.IBatchModeCollector;
import com.vallevel.sync.client.engine.engineclient.SyncException;
import com.vallevel.sync.client.engine.engineclient.TBatchCmd;
import com.vallevel.sync.client.engine.engineclient.TSyncId;
import com.vallevel.sync.client.engine.engineclient.TSyncItem;
import com.vallevel.sync.client.pim.api.Event;
import com.vallevel.sync.client.pim.api.EventList;
import com.vallevel.sync.client.pim.api.IFields;
import com.vallevel.sync.client.pim.api.IPIMFilterRecord;
import com.vallevel.sync.client.pim.api.PIMException;
import com.vallevel.sync.client.pim.api.PIMItem;
import com.vallevel.tools.account.ContactAccount;
import com.vallevel.tools.calendar.CalendarTools;
import com.vallevel.tools.calendar.CalendarTools$Events;
import com.vallevel.tools.database.BatchModeCollector;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The events of the calendar chosen for the sync (by account or by id), read and written through
 * the calendar provider, with their attendees and reminders.
 */
public class BEventList implements EventList
{
	/** Fields of an event; BEvent sizes its field list one shorter than this array. */
	private static final int[] SUPPORTED_FIELDS = { 100, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 1100, 1101 };

	/** True to select only events that are not exceptions of a recurring event. */
	public boolean selectionMode = true;

	private final Context context;
	private final int dbId;
	private final Map<String, String> params;
	private int listType;
	private String groupId;
	private boolean dontReverseFormattedName;
	private IBatchModeCollector batchModeCollector;
	private HashSet<Integer> eventHashes;

	public BEventList(int dbId, Context context, Map<String, String> params)
	{
		this.dbId = dbId;
		this.context = context;
		this.params = params;
	}

	public final void setListType(int listType)
	{
		this.listType = listType;
	}

	/** The account whose calendar is synced, or null when the calendar is chosen by id. */
	public final ContactAccount getCalendarAccount()
	{
		ContactAccount account = CalendarTools.loadCalendarAccount(this.context);
		return (account == null || TextUtils.isEmpty(account.name)) ? null : account;
	}

	public final long getDefaultCalendarId()
	{
		return CalendarTools.loadCalendarId(this.context);
	}

	public final int[] getSupportedFields()
	{
		return SUPPORTED_FIELDS;
	}

	/** An attendee of an event: name, relationship, type, status and email. */
	public class TAttendee
	{
		public String name;
		public String relationship;
		public String type;
		public String status;
		public String email;

		public TAttendee(String[] values)
		{
			this.name = value(values, 0);
			this.relationship = value(values, 1);
			this.type = value(values, 2);
			this.status = value(values, 4);
			this.email = value(values, 5);
		}

		public final ContentValues toContentValues(String eventId)
		{
			ContentValues vals = new ContentValues();
			vals.put("event_id", eventId);
			vals.put("attendeeName", this.name);
			vals.put("attendeeEmail", this.email);
			putInt(vals, "attendeeRelationship", this.relationship);
			putInt(vals, "attendeeType", this.type);
			putInt(vals, "attendeeStatus", this.status);
			return vals;
		}

		@Override
		public int hashCode()
		{
			return (String.valueOf(this.name) + '|' + this.email + '|' + this.status).hashCode();
		}

		@Override
		public boolean equals(Object o)
		{
			return (o instanceof TAttendee) && TextUtils.equals(((TAttendee) o).email, this.email);
		}

		@Override
		public String toString()
		{
			return this.name + " <" + this.email + ">";
		}
	}

	/** A reminder of an event: its row id, minutes before the start and method. */
	public static class TAlarm
	{
		public long id;
		public int minutes;
		public int method;

		public TAlarm(long id, int minutes, int method)
		{
			this.id = id;
			this.minutes = minutes;
			this.method = method;
		}
	}

	private static String value(String[] values, int i)
	{
		return (values != null && values.length > i) ? values[i] : null;
	}

	private static void putInt(ContentValues vals, String key, String value)
	{
		if (!TextUtils.isEmpty(value))
		{
			try
			{
				vals.put(key, Integer.valueOf(value.trim()));
			}
			catch (NumberFormatException e)
			{
				// a value that is not a number is not stored
			}
		}
	}

	public final List<TAttendee> getAttendees(long eventId)
	{
		ArrayList<TAttendee> result = new ArrayList<TAttendee>();
		Cursor c = this.context.getContentResolver().query(CalendarTools.Attendees.getContentUri(),
			new String[] { "attendeeName", "attendeeRelationship", "attendeeType", "attendeeStatus", "attendeeEmail" },
			"event_id=?", new String[] { String.valueOf(eventId) }, null);
		if (c != null)
		{
			try
			{
				while (c.moveToNext())
				{
					result.add(new TAttendee(new String[] { c.getString(0), c.getString(1), c.getString(2), "YES", c.getString(3), c.getString(4) }));
				}
			}
			finally
			{
				c.close();
			}
		}
		return result;
	}

	public final List<TAlarm> getAlarms(long eventId)
	{
		ArrayList<TAlarm> result = new ArrayList<TAlarm>();
		Cursor c = this.context.getContentResolver().query(CalendarTools.Reminders.getContentUri(), new String[] { "_id", "minutes", "method" },
			"event_id=?", new String[] { String.valueOf(eventId) }, null);
		if (c != null)
		{
			try
			{
				while (c.moveToNext())
				{
					result.add(new TAlarm(c.getLong(0), c.getInt(1), c.getInt(2)));
				}
			}
			finally
			{
				c.close();
			}
		}
		return result;
	}

	/** Whether an event with this hash of summary and start is already in the calendar. */
	public final boolean containsEventHash(int hash)
	{
		if (this.eventHashes == null)
		{
			this.eventHashes = new HashSet<Integer>();
			Cursor c = this.context.getContentResolver().query(CalendarTools$Events.getContentUri(), new String[] { "title", "dtstart" },
				"deleted<>1", null, null);
			if (c != null)
			{
				try
				{
					while (c.moveToNext())
					{
						this.eventHashes.add(Integer.valueOf((String.valueOf(c.getString(0)) + c.getLong(1)).hashCode()));
					}
				}
				finally
				{
					c.close();
				}
			}
		}
		return this.eventHashes.contains(Integer.valueOf(hash));
	}

	private EventEnumeration newEnumeration()
	{
		return (getCalendarAccount() != null) ? new CalendarEventEnumeration(this.context, this) : new EventEnumeration(this.context, this);
	}

	@Override
	@SuppressWarnings("unchecked")
	public Enumeration<TSyncId> ids(int idsMode, IFields fields, IPIMFilterRecord filter) throws PIMException
	{
		EventEnumeration e = newEnumeration();
		e.initEnumeration(idsMode, fields, filter);
		return e;
	}

	@Override
	public int count() throws PIMException
	{
		return newEnumeration().getCount();
	}

	@Override
	public PIMItem getItem(TSyncId id, boolean getFields, IFields fields)
	{
		long eventId = -1L;
		if (id != null)
		{
			if (id.getParameters() instanceof BEvent)
				return (BEvent) id.getParameters();
			eventId = Long.parseLong(id.getId());
		}
		BEvent event = new BEvent(this.context, eventId, this);
		if (eventId >= 0L)
			event.load(fields);
		return event;
	}

	@Override
	public Event createEvent()
	{
		return new BEvent(this.context, -1L, this);
	}

	@Override
	public void removeEvent(Event event) throws PIMException
	{
		delete(event.getId());
	}

	@Override
	public void delete(String id)
	{
		this.context.getContentResolver().delete(CalendarTools$Events.getContentUri(), "_id=?", new String[] { id });
	}

	@Override
	public Object getContext()
	{
		return this.context;
	}

	@Override
	public void close()
	{
		this.eventHashes = null;
	}

	@Override
	public void suspend(DataOutputStream out)
	{
	}

	@Override
	public void resume(DataInputStream in) throws SyncException
	{
	}

	@Override
	public boolean isSupportedField(int field)
	{
		for (int f : SUPPORTED_FIELDS)
			if (f == field)
				return true;
		return false;
	}

	@Override
	public boolean isSupportedArrayElement(int field, int element)
	{
		return field == 109 && element >= 0 && element < 6;
	}

	@Override
	public int[] getSupportedAttributes(int field)
	{
		return new int[0];
	}

	/** PIM data types: 1 boolean, 2 date, 3 int, 4 string, 5 string array. */
	@Override
	public int getFieldDataType(int field)
	{
		switch (field)
		{
			case 100:
				return 3;
			case 102:
			case 106:
				return 2;
			case 1101:
				return 1;
			case 109:
				return 5;
			default:
				return 4;
		}
	}

	@Override
	public String getFieldLabel(int field)
	{
		return String.valueOf(field);
	}

	@Override
	public int stringArraySize(int field)
	{
		return (field == 109) ? 6 : 1;
	}

	@Override
	public boolean isGroupingField(int field)
	{
		return false;
	}

	@Override
	public int getGroupingField(int field, IFields fields)
	{
		return -1;
	}

	@Override
	public int groupingArrayPos(int field, int arrayAttribute, IFields fields)
	{
		return -1;
	}

	@Override
	public void setGroupId(String groupId)
	{
		this.groupId = groupId;
	}

	@Override
	public boolean getDontReverseFormattedName()
	{
		return this.dontReverseFormattedName;
	}

	@Override
	public void setDontReverseFormattedName(boolean dontReverseFormattedName)
	{
		this.dontReverseFormattedName = dontReverseFormattedName;
	}

	@Override
	public boolean supportDetectionModifications()
	{
		return false;
	}

	@Override
	public boolean supportSyncAccount()
	{
		return false;
	}

	@Override
	public boolean usePersonalSyncAdapter()
	{
		return false;
	}

	@Override
	public IBatchModeCollector getBatchModeCollector()
	{
		return this.batchModeCollector;
	}

	@Override
	public void batchModeStart(List<String> ids)
	{
		this.batchModeCollector = new BatchModeCollector(this.context, CalendarTools.authority);
	}

	@Override
	public IBatchModeCollector.BatchModeResult batchModeEnd()
	{
		IBatchModeCollector collector = this.batchModeCollector;
		this.batchModeCollector = null;
		return (collector == null) ? null : collector.commit();
	}

	@Override
	public void batchModeUpdateItemsHashcode(List<TBatchCmd> cmds, Map<TSyncItem, TSyncId> stored)
	{
	}

	@Override
	public void onNewGeneratedUID(long dataId, String uid)
	{
	}
}
