/*
 * Maps one row of the Android calendar events provider to the sync engine's Event interface and
 * back. Reading starts in createAndLoad or load, which hand a cursor row to loadFields. loadFields
 * normalizes the recurrence rule, derives end or duration from the other, and pulls reminders and
 * attendees through the owning BEventList. Callers then read or change values through integer
 * field codes in the get, set and count methods. commit writes the state back: an id of -1 inserts
 * a new event and any other id updates it. Reminder and attendee rows are written directly through
 * the ContentResolver, or queued on the list's batch collector when one exists.
 */
package com.vallevel.sync.client.connector.event;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.engine.engineclient.IBatchModeCollector;
import com.vallevel.sync.client.engine.engineclient.SyncException;
import com.vallevel.sync.client.pim.BPimConnector;
import com.vallevel.sync.client.pim.api.Event;
import com.vallevel.sync.client.pim.api.IFields;
import com.vallevel.sync.client.pim.api.PIMException;
import com.vallevel.sync.client.pim.api.PIMList;
import com.vallevel.sync.client.pim.api.RepeatRule;
import com.vallevel.sync.client.pim.api.UnsupportedFieldException;
import com.vallevel.tools.BUtils;
import com.vallevel.tools.calendar.CalendarTools;
import com.vallevel.tools.calendar.CalendarTools$Events;
import com.vallevel.tools.systrace.SqlTools;
import com.vallevel.tools.systrace.StackTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class BEvent implements Event
{
    /**
     * An id below zero marks an event not yet in the provider, so no URI is built, and commit
     * treats -1 as an insert. alarmMinutes starts at -2, the value every other method reads as no
     * alarm.
     */
    public BEvent(Context context, long eventId, BEventList eventList)
    {
        this.context = context;
        this.eventId = eventId;
        this.eventList = eventList;
        hasAlarm = false;
        hasAttendees = false;
        alarmMinutes = -2;
        if (this.eventId >= 0L)
            eventUri = eventUri(this.eventId);
    }

    /**
     * Builds an event straight from the current cursor row without a query. Column 0 supplies the
     * id and loadFields reads the rest, so the cursor must follow the same column layout as
     * load(). A null cursor throws SyncException with code 9; iFields is not read.
     */
    public static BEvent createAndLoad(Context context, BEventList eventList, Cursor cursor, IFields iFields)
        throws SyncException
    {
        BEvent bEvent;
        boolean found = false;
        bEvent = new BEvent(context, -1L, eventList);
        if (cursor == null)
        {
            Log.w(CoreConfig.serviceName, "SYNC - BEvent - load: cursor is null.");
            found = false;
        } else
        {
            found = true;
            // A fresh instance made with id -1 has no URI yet, so this branch is the one taken
            // here.
            if (bEvent.eventUri == null)
            {
                bEvent.eventId = cursor.getLong(0);
                bEvent.eventUri = eventUri(bEvent.eventId);
                bEvent.loadFields(cursor);
            } else
            {
                Log.w(CoreConfig.serviceName, "SYNC - BEvent - load: event already loaded.");
            }
        }
        if (!found)
            throw new SyncException(9, "createAndLoad failed");
        else
            return bEvent;
    }

    /**
     * Requeries the single event by its URI and loads the first row. A missing URI, cursor or row
     * is logged rather than thrown, and leaves the fields unchanged. iFields is not read.
     */
    public final void load(IFields iFields)
    {
        if (eventUri == null)
        {
            Log.w(CoreConfig.serviceName, "SYNC - BEvent - load: event URI is null.");
            return;
        }
        // Skips rows marked deleted and rows that carry an original-event reference.
        String selection = (new StringBuilder()).append("deleted<>1 AND ").append(CalendarTools$Events.originalEventColumn).append(" IS NULL").toString();
        if (CoreConfig.enabled)
        {
            SqlTools.db("SYNC - BEvent - ", (new StringBuilder()).append("load query uri=").append(eventUri).toString(), StackTools.getCaller());
        }
        Cursor cursor = context.getContentResolver().query(eventUri, CalendarTools$Events.projection, selection, null, null);
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                loadFields(cursor);
            } else
            {
                String s1 = CoreConfig.serviceName;
                String s2 = (new StringBuilder()).append("SYNC - BEvent - load: no event found in database for ").append(eventUri).toString();
                Log.w(s1, s2);
            }
            // The cursor is closed once loadFields has copied what it needs, whether or not a row
            // was found.
            cursor.close();
        } else
        {
            Log.w(CoreConfig.serviceName, "SYNC - BEvent - load: null cursor returned by query.");
        }
    }

    /**
     * Column indexes must match the row layout of CalendarTools$Events.projection used by load().
     * Empty note and location become null so they agree with the absent-value checks in
     * countValues.
     */
    private void loadFields(Cursor cursor)
    {
        summary = cursor.getString(1);
        note = cursor.getString(3);
        location = cursor.getString(2);
        start = cursor.getLong(4);
        end = cursor.getLong(5);
        if (cursor.getInt(6) == 1)
            flag = true;
        else
            flag = false;
        duration = cursor.getString(7);
        repeatRule = cursor.getString(8);
        category = cursor.getString(15);
        if (cursor.getInt(12) == 1)
            hasAlarm = true;
        else
            hasAlarm = false;
        if (cursor.getInt(14) == 1)
            hasAttendees = true;
        else
            hasAttendees = false;
        if (repeatRule != null)
        {
            // Normalizes the stored rule through the RepeatRule round trip
            String s1 = formatRepeatRule(parseRepeatRule(repeatRule));
            repeatRule = s1;
        }
        if (note != null && note.length() == 0)
            note = null;
        if (location != null && location.length() == 0)
            location = null;
        // Keeps end and duration consistent. A stored duration with no end gives end, e.g. start
        // 1000 and "P1H" give end 3,601,000. An end with no duration gives a duration string from
        // buildDurationString. When both or neither are set, nothing changes.
        if (end == 0L && duration != null)
            end = start + durationToMillis();
        else if (end != 0L && duration == null)
            duration = buildDurationString();
        // Reminders are queried only when the row's alarm column is 1; otherwise alarmMinutes
        // keeps its -2 value from the constructor.
        if (hasAlarm)
            alarmMinutes = loadAlarmMinutes();
        // Attendee and organizer data load only when the row reports attendees and the list
        // supports field 109. Otherwise attendees stays null and the values behind fields 110 to
        // 114 stay unset.
        if (hasAttendees && eventList.isSupportedField(109))
        {
            loadAttendees();
            organizerName = cursor.getString(16);
            organizer = cursor.getString(17);
            String s2;
            if (cursor.getInt(18) == 1)
                s2 = "true".toUpperCase(Locale.getDefault());
            else
                s2 = "false".toUpperCase(Locale.getDefault());
            canModify = s2;
            // guestFlag is TRUE only when the organizer string has more than one character; a
            // null, empty or one-character organizer gives FALSE.
            if (organizer == null || organizer.length() <= 1)
                s2 = "false".toUpperCase(Locale.getDefault());
            else
                s2 = "true".toUpperCase(Locale.getDefault());
            guestFlag = s2;
            accessLevel = CalendarTools$Events.getStatusName(cursor.getInt(19));
        }
    }

    @Override
    public String toString()
    {
        // Diagnostic text only; category, attendees and organizer values are left out.
        StringBuilder sb = new StringBuilder();
        sb.append("id=").append(eventId);
        sb.append(", summary=").append(summary == null ? "(null)" : summary);
        sb.append(", note=").append(note == null ? "(null)" : note);
        sb.append(", location=").append(location == null ? "(null)" : location).append(", start=").append(start).append(", end=").append(end).append(", allday=").append(flag).append(", duration=");
        sb.append(duration == null ? "(null)" : duration).append(", repeatrule=");
        sb.append(repeatRule == null ? "(null)" : repeatRule).append(", alarm=");
        // Prints "(not set)" only when hasAlarm is false and the minutes still hold -2; any other
        // combination prints the raw minutes.
        sb.append(!hasAlarm && alarmMinutes == -2 ? "(not set)" : (Object) Integer.valueOf(alarmMinutes));
        return sb.toString();
    }

    /**
     * Converts a duration string into milliseconds: a number between a one-character prefix and a
     * unit suffix of S, M, H or D. For example, "P90S" gives 90 x 1000 = 90,000 and "P2D" gives 2
     * x 86,400,000. An unknown suffix gives 0. A malformed number is caught, logged and also gives
     * 0; "+P0S" leaves "P0" to parse, so it ends there.
     */
    private long durationToMillis()
    {
        long ms = 0L;
        try
        {
            if (duration.endsWith("S"))
                ms = 1000L;
            else
            if (duration.endsWith("M"))
                ms = 60000L;
            else
            if (duration.endsWith("H"))
                ms = 3600000L;
            else
            if (duration.endsWith("D"))
                ms = 0x5265c00L;
            else
                ms = 0L;
            if (ms > 0L)
                ms *= Integer.parseInt(duration.substring(1, duration.length() - 1));
        }
        catch (Exception e)
        {
            ms = 0L;
            Log.e(CoreConfig.serviceName, "SYNC - BEvent - loadFields() - error with duration", e);
        }
        return ms;
    }

    /**
     * Derives a duration from end minus start. All-day events that span an exact number of days
     * get whole days; everything else gets seconds. A 2-day all-day span of 172,800,000 ms gives
     * "P2D", and a 90-minute timed span gives "P5400S". With no end it returns "+P0S".
     */
    private String buildDurationString()
    {
        if (end != 0L)
        {
            long elapsedSeconds = (end - start) / 1000L;
            String s;
            if (flag && elapsedSeconds % 86400L == 0L)
                s = (new StringBuilder()).append("P").append(elapsedSeconds / 86400L).append("D").toString();
            else
                s = (new StringBuilder()).append("P").append(elapsedSeconds).append("S").toString();
            return s;
        } else
        {
            return "+P0S";
        }
    }

    /**
     * Appends the numeric id as the last path segment of the events content URI. commit relies on
     * the same layout when it parses getLastPathSegment back into an id.
     */
    private static Uri eventUri(long eventId)
    {
        Uri eventUri = Uri.withAppendedPath(CalendarTools$Events.getContentUri(), Long.toString(eventId));
        return eventUri;
    }

    /**
     * Builds a fresh RepeatRule on each call from the stored string. Changes to the returned
     * object do not reach this event until they are passed back through setRepeat. A null rule
     * string gives null.
     */
    @Override
    public RepeatRule getRepeat()
    {
        RepeatRule repeatRule2 = parseRepeatRule(repeatRule);
        return repeatRule2;
    }

    /**
     * Stores the rule in string form. A rule whose frequency reads 0 formats to null, which clears
     * recurrence just as a null argument does.
     */
    @Override
    public void setRepeat(RepeatRule repeat)
    {
        if (repeat == null)
        {
            repeatRule = null;
            return;
        } else
        {
            repeatRule = formatRepeatRule(repeat);
            return;
        }
    }

    /**
     * Each add method forwards to the matching set method at index 0, so adding replaces the
     * single value held for that field. Only field 109 in setStringArray actually appends.
     */
    @Override
    public void addBinary(int field, int attributes, byte values[], int start, int length)
    {
        setBinary(field, 0, attributes, values, start, length);
    }

    @Override
    public void addBoolean(int field, int attributes, boolean value)
    {
        setBoolean(field, 0, attributes, value);
    }

    @Override
    public void addDate(int field, int attributes, long value)
    {
        setDate(field, 0, attributes, value);
    }

    @Override
    public void addInt(int field, int attributes, int value)
    {
        setInt(field, 0, attributes, value);
    }

    @Override
    public void addString(int field, int attributes, String value)
    {
        setString(field, 0, attributes, value);
    }

    @Override
    public void addStringArray(int field, int attributes, String values[])
    {
        setStringArray(field, 0, attributes, values);
    }

    /**
     * Category changes through this method and removeFromCategory are ignored; the category is set
     * only through setString with field 108.
     */
    @Override
    public void addToCategory(String category)
    {
    }

    /**
     * Writes this event to the provider. In both branches writeAlarm runs before the alarm count
     * is used, because that count decides the hasAlarm column. iFields is not read.
     */
    @Override
    public void commit(IFields iFields, boolean allowDuplicate)
        throws PIMException
    {
        if (eventId == -1L)
        {
            // An event with the same summary and start is not created twice
            String nativeEvent = (new StringBuilder()).append(summary).append(start).toString();
            // The key is the summary followed by the start millis, e.g. summary "Lunch" and start
            // 1000 give "Lunch1000"; a null summary is appended as "null". If the list already
            // holds that key's hash, nothing is written and eventId stays -1.
            if (!TextUtils.isEmpty(nativeEvent) && eventList.containsEventHash(nativeEvent.hashCode()))
            {
                return;
            }
            IBatchModeCollector batchCollector = eventList.getBatchModeCollector();
            // Built with an alarm count of 0, so the inserted row starts with hasAlarm 0. It is
            // raised to 1 only by the follow-up update, once a reminder has been written.
            ContentValues vals = buildContentValues(true, 0);
            if (batchCollector != null)
            {
                // startSet returns the index later used as a back reference. This lets reminder
                // and attendee inserts in the same set pick up the new event's id when the batch
                // is applied.
                int iIndex = batchCollector.startSet();
                // eventId takes whatever addInsert returns. writeAlarm and writeAttendees below
                // also put that value into event_id, before the back reference replaces it.
                eventId = batchCollector.addInsert(ContentProviderOperation.newInsert(CalendarTools$Events.getContentUri()).withValues(vals).build());
                int iAlarmCount = writeAlarm(batchCollector, iIndex, true);
                if (iAlarmCount > 0)
                {
                    ContentValues updVals = new ContentValues(1);
                    updVals.put("hasAlarm", Integer.valueOf(1));
                    // withSelectionBackReference(0, iIndex) replaces the first selection argument
                    // with the result at iIndex. The update therefore targets the row inserted in
                    // this set rather than the eventId value held here.
                    batchCollector.addUpdate(ContentProviderOperation.newUpdate(CalendarTools$Events.getContentUri()).withSelection("_id=?", new String[] {
                        String.valueOf(eventId)
                    }).withSelectionBackReference(0, iIndex).withValues(updVals).build());
                }
                writeAttendees(batchCollector, iIndex, true);
                batchCollector.endSet();
            } else
            {
                // Without a collector the insert runs at once, and a null URI aborts with
                // PIMException before any reminder or attendee is written.
                Uri eUri = context.getContentResolver().insert(CalendarTools$Events.getContentUri(), vals);
                if (eUri == null)
                {
                    Log.e(CoreConfig.serviceName, "SYNC - BEvent - create: event creation failed");
                    throw new PIMException("impossible to create event", 1);
                }
                // eventId and eventUri must be set here, before writeAlarm and writeAttendees,
                // because those calls put eventId into each child row's event_id.
                eventId = Long.parseLong(eUri.getLastPathSegment());
                eventUri = eUri;
                int iAlarmCount = writeAlarm(null, -1, true);
                if (iAlarmCount > 0)
                {
                    ContentValues updVals = new ContentValues(1);
                    updVals.put("hasAlarm", Integer.valueOf(1));
                    if (CoreConfig.enabled)
                        SqlTools.db("SYNC - BEvent - ", (new StringBuilder()).append("create update uri=").append(eUri).toString(), StackTools.getCaller());
                    context.getContentResolver().update(eUri, updVals, null, null);
                }
                writeAttendees(null, -1, true);
            }
        } else
        {
            // Update path: reminder and attendee changes are queued or applied first. The returned
            // alarm count feeds buildContentValues, so hasAlarm matches the reminders left after
            // this commit.
            IBatchModeCollector btCollector = eventList.getBatchModeCollector();
            int iAlarmCount = writeAlarm(btCollector, -1, false);
            writeAttendees(btCollector, -1, false);
            Uri eUri = ContentUris.withAppendedId(CalendarTools$Events.getContentUri(), eventId);
            ContentValues vals = buildContentValues(false, iAlarmCount);
            if (btCollector != null)
            {
                // In batch mode the event update is queued after its child operations, and the
                // method returns without writing anything itself.
                btCollector.addUpdate(ContentProviderOperation.newUpdate(eUri).withValues(vals).build());
                return;
            }
            if (CoreConfig.enabled)
                SqlTools.db("SYNC - BEvent - ", (new StringBuilder()).append("update update uri=").append(eUri).toString(), StackTools.getCaller());
            context.getContentResolver().update(eUri, vals, null, null);
        }
    }

    /**
     * Turns the fields into provider columns. On create, null text fields and a null rule are left
     * out; on update they are written even when null, so stored values are cleared. Like
     * loadFields, it may fill end from duration or duration from end before choosing which of the
     * two columns to write.
     */
    private ContentValues buildContentValues(boolean isCreate, int nbAlarm)
        throws PIMException
    {
        ContentValues values = new ContentValues();
        if (isCreate)
        {
            // A new event needs a target calendar; a negative default id stops the insert with
            // PIMException.
            long idCal = eventList.getDefaultCalendarId();
            if (idCal < 0L)
            {
                Log.e(CoreConfig.serviceName, "SYNC - BEvent - getContentvalues: for creation, default calendar isn't defined.");
                throw new PIMException("default calendar not defined", 1);
            }
            values.put("calendar_id", Long.valueOf(idCal));
        }
        if (summary != null || !isCreate)
            values.put("title", summary);
        if (note != null || !isCreate)
            values.put("description", note);
        if (location != null || !isCreate)
            values.put("eventLocation", location);
        // A start of 0 counts as unset and is left out of both create and update values.
        if (start != 0L)
            values.put("dtstart", Long.valueOf(start));
        else
        if (isCreate)
            Log.w(CoreConfig.serviceName, "SYNC - BEvent - getContentvalues: no DTSTART");
        if (end == 0L && duration != null)
            end = start + durationToMillis();
        else
        if (end != 0L && duration == null)
            duration = buildDurationString();
        // Non-recurring events store dtend and clear duration; recurring ones, below, store
        // duration and clear dtend. If end stays 0 and no duration exists, neither column is
        // written.
        if (end != 0L && repeatRule == null)
        {
            values.put("dtend", Long.valueOf(end));
            values.putNull("duration");
        }
        values.put("allDay", Integer.valueOf(flag ? 1 : 0));
        // All-day events are pinned to UTC, and timed events take the device's current time zone;
        // the timezone field is not used here.
        if (flag)
            values.put("eventTimezone", "UTC");
        else
            values.put("eventTimezone", Time.getCurrentTimezone());
        if (duration != null && repeatRule != null)
        {
            values.put("duration", duration);
            values.putNull("dtend");
        }
        if (repeatRule != null || !isCreate)
            values.put("rrule", repeatRule);
        // hasAlarm is written on every call. nbAlarm is the reminder count from writeAlarm, or 0
        // on create, where commit raises it afterward.
        values.put("hasAlarm", Integer.valueOf(nbAlarm > 0 ? 1 : 0));
        return values;
    }

    /**
     * Returns how many values a field holds: 0 or 1 for every field except 109, which returns the
     * attendee count. Empty strings count as absent, as does a start or end of 0 and an alarm
     * still at -2. Unknown fields give 0.
     */
    @Override
    public int countValues(int field)
    {
        switch (field)
        {
        case 100:
            return alarmMinutes != -2 ? 1 : 0;

        case 102:
            return end != 0L ? 1 : 0;

        case 103:
            return location != null && location.length() != 0 ? 1 : 0;

        case 104:
            return note != null && note.length() != 0 ? 1 : 0;

        case 105:
            return timezone != null && timezone.length() != 0 ? 1 : 0;

        case 106:
            return start != 0L ? 1 : 0;

        case 107:
            return summary != null && summary.length() != 0 ? 1 : 0;

        case 108:
            return category != null && category.length() != 0 ? 1 : 0;

        case 109:
            if (attendees == null || attendees.isEmpty())
                return 0;
            return attendees.size();

        case 110:
            return organizerName != null && organizerName.length() != 0 ? 1 : 0;

        case 111:
            return organizer != null && organizer.length() != 0 ? 1 : 0;

        case 112:
            return accessLevel != null && accessLevel.length() != 0 ? 1 : 0;

        case 113:
            return canModify != null && canModify.length() != 0 ? 1 : 0;

        case 114:
            return guestFlag != null && guestFlag.length() != 0 ? 1 : 0;

        case 1100:
            return repeatRule != null && repeatRule.length() != 0 ? 1 : 0;

        default:
            return 0;
        }
    }

    @Override
    public int getAttributes(int field, int index)
        throws UnsupportedFieldException
    {
        return 0;
    }

    @Override
    public byte[] getBinary(int field, int index)
    {
        return null;
    }

    /**
     * Only field 1101 maps to a boolean, the flag field; index is not read.
     */
    @Override
    public boolean getBoolean(int field, int index)
    {
        if (field != 1101)
            return false;
        return flag;
    }

    @Override
    public String[] getCategories()
    {
        return null;
    }

    /**
     * Field 102 returns end and 106 returns start; other fields and unset dates return 0. index is
     * not read.
     */
    @Override
    public long getDate(int field, int index)
    {
        switch (field)
        {
        case 102:
            return end;

        case 106:
            return start;

        default:
            return 0L;
        }
    }

    /**
     * Lists the fields that currently hold a value, in a fixed order starting with 103, 104, 105
     * and 106. The array is sized one less than the list's supported field count. When fewer
     * fields are filled it is copied into an exact-length array, so callers see no trailing zero
     * slots.
     */
    @Override
    public int[] getFields()
    {
        int fields[] = new int[eventList.getSupportedFields().length - 1];
        int fieldNb = 0;
        if (countValues(103) > 0)
        {
            fields[fieldNb] = 103;
            fieldNb++;
        }
        if (countValues(104) > 0)
        {
            fields[fieldNb] = 104;
            fieldNb++;
        }
        if (countValues(105) > 0)
        {
            fields[fieldNb] = 105;
            fieldNb++;
        }
        if (countValues(106) > 0)
        {
            fields[fieldNb] = 106;
            fieldNb++;
        }
        if (countValues(102) > 0)
        {
            fields[fieldNb] = 102;
            fieldNb++;
        }
        if (countValues(107) > 0)
        {
            fields[fieldNb] = 107;
            fieldNb++;
        }
        if (countValues(1100) > 0)
        {
            fields[fieldNb] = 1100;
            fieldNb++;
        }
        if (countValues(100) > 0)
        {
            fields[fieldNb] = 100;
            fieldNb++;
        }
        if (countValues(109) > 0)
        {
            fields[fieldNb] = 109;
            fieldNb++;
        }
        if (countValues(108) > 0)
        {
            fields[fieldNb] = 108;
            fieldNb++;
        }
        if (countValues(110) > 0)
        {
            fields[fieldNb] = 110;
            fieldNb++;
        }
        if (countValues(111) > 0)
        {
            fields[fieldNb] = 111;
            fieldNb++;
        }
        if (countValues(112) > 0)
        {
            fields[fieldNb] = 112;
            fieldNb++;
        }
        if (countValues(113) > 0)
        {
            fields[fieldNb] = 113;
            fieldNb++;
        }
        if (countValues(114) > 0)
        {
            fields[fieldNb] = 114;
            fieldNb++;
        }
        if (fieldNb < eventList.getSupportedFields().length - 1)
        {
            int tmpErg[] = new int[fieldNb];
            for (int index = 0; index < tmpErg.length; index++)
                tmpErg[index] = fields[index];

            fields = tmpErg;
        }
        return fields;
    }

    /**
     * Returns the alarm in seconds, the reverse of setInt: 15 stored minutes give 900. Only field
     * 100 is served; others give 0.
     */
    @Override
    public int getInt(int field, int index)
    {
        if (field != 100)
            return 0;
        int minutes = alarmMinutes;
        return minutes * 60;
    }

    @Override
    public PIMList getPIMList()
    {
        PIMList list = eventList;
        return list;
    }

    /**
     * Field 1003 returns the duration string, which has no setter here and is filled only by
     * loadFields and buildContentValues.
     */
    @Override
    public String getString(int field, int index)
    {
        switch (field)
        {
        case 103:
            return location;

        case 104:
            return note;

        case 107:
            return summary;

        case 108:
            return category;

        case 1003:
            return duration;

        case 1100:
            return repeatRule;

        case 110:
            return organizerName;

        case 111:
            return organizer;

        case 112:
            return accessLevel;

        case 113:
            return canModify;

        case 114:
            return guestFlag;

        default:
            return null;
        }
    }

    /**
     * Returns one attendee per call, chosen by index, as a six-element array. The order is name,
     * relationship, type, the constant "YES", status and email. A null list or any field other
     * than 109 gives null.
     */
    @Override
    public String[] getStringArray(int field, int index)
    {
        String values[] = null;
        if (field == 109 && attendees != null)
        {
            BEventList.TAttendee a = attendees.get(index);
            if (a != null)
                values = (new String[] {
                    a.name, a.relationship, a.type, "YES", a.status, a.email
                });
        }
        return values;
    }

    @Override
    public void removeFromCategory(String category)
    {
    }

    @Override
    public void removeValue(int field, int index)
    {
    }

    @Override
    public void setBinary(int field, int index, int attributes, byte values[], int start, int length)
    {
    }

    /**
     * Only field 1101 is stored; other boolean fields are ignored.
     */
    @Override
    public void setBoolean(int field, int index, int attributes, boolean value)
    {
        if (field == 1101)
            flag = value;
    }

    /**
     * Sets start for field 106 or end for field 102. A value of 0 reads back as unset in
     * countValues.
     */
    @Override
    public void setDate(int field, int index, int attributes, long value)
    {
        switch (field)
        {
        case 106: // 'j'
            start = value;
            break;

        case 102: // 'f'
            end = value;
            break;

        default:
            break;
        }
    }

    /**
     * Takes seconds and keeps whole minutes, so 900 gives 15 and 90 gives 1. It also turns
     * hasAlarm on, which commit needs in order to write a reminder.
     */
    @Override
    public void setInt(int field, int index, int attributes, int value)
    {
        if (field == 100)
        {
            hasAlarm = true;
            alarmMinutes = value / 60;
        }
    }

    /**
     * Location, note and summary are trimmed; category and repeatRule are kept as given. A rule
     * set here is stored raw, without the normalization that loadFields and setRepeat apply.
     */
    @Override
    public void setString(int field, int index, int attributes, String value)
    {
        switch (field)
        {
        case 103:
            location = value.trim();
            break;

        case 104:
            note = value.trim();
            break;

        case 107:
            summary = value.trim();
            break;

        case 108:
            category = value;
            break;

        case 1100:
            repeatRule = value;
            break;

        default:
            break;
        }
    }

    /**
     * Each call appends one attendee that the list builds from the values array. The first call
     * creates the list and sets hasAttendees, which makes commit write attendee rows. index is not
     * read.
     */
    @Override
    public void setStringArray(int field, int index, int attributes, String values[])
    {
        if (field == 109)
        {
            if (attendees == null)
            {
                hasAttendees = true;
                attendees = new ArrayList<BEventList.TAttendee>();
            }
            BEventList.TAttendee attendee = eventList.new TAttendee(values);
            attendees.add(attendee);
        }
    }

    @Override
    public String getId()
    {
        return Long.toString(eventId);
    }

    @Override
    public long getAccountId()
    {
        return 0L;
    }

    /**
     * Chains BUtils.hash over the event's content, starting from -1, so two events with equal
     * fields hash alike whatever their ids. Attendees contribute in list order, and organizer
     * values only when non-null. This value is separate from the summary-plus-start key that
     * commit checks.
     */
    @Override
    public int hashCode()
    {
        int hash = BUtils.hash(-1, summary);
        hash = BUtils.hash(hash, note);
        hash = BUtils.hash(hash, location);
        hash = BUtils.hash(hash, Long.valueOf(start).hashCode());
        hash = BUtils.hash(hash, Long.valueOf(end).hashCode());
        hash = BUtils.hash(hash, flag ? 1 : 0);
        hash = BUtils.hash(hash, duration);
        hash = BUtils.hash(hash, repeatRule);
        hash = BUtils.hash(hash, alarmMinutes);
        if (attendees != null && !attendees.isEmpty())
        {
            for (BEventList.TAttendee a : attendees)
                hash = BUtils.hash(hash, a.hashCode());
        }
        hash = BUtils.hash(hash, category);
        if (organizer != null)
            hash = BUtils.hash(hash, organizer);
        if (organizerName != null)
            hash = BUtils.hash(hash, organizerName);
        return hash;
    }

    @Override
    public int maxCategories()
    {
        return 0;
    }

    @Override
    public boolean equals(Object o)
    {
        return false;
    }

    @Override
    public boolean isModified()
    {
        return false;
    }

    /**
     * Reads FREQ, UNTIL, INTERVAL and COUNT by searching for each key and taking the text up to
     * the next ';' or the end. FREQ maps DAILY, WEEKLY, MONTHLY and YEARLY to 16 through 19 in
     * field 0, and an absent INTERVAL defaults to 1. Day, month-day and month parts are read only
     * for the frequency that uses them. A malformed number throws NumberFormatException to the
     * caller.
     */
    private RepeatRule parseRepeatRule(String sRRule)
    {
        if (sRRule == null)
            return null;
        RepeatRule retVal = new RepeatRule();
        int start;
        int end;
        start = sRRule.indexOf("FREQ=");
        if (start >= 0)
        {
            end = sRRule.indexOf(";", start);
            String sfreq;
            if (end == -1)
                sfreq = sRRule.substring(start + 5, sRRule.length());
            else
                sfreq = sRRule.substring(start + 5, end);
            if (sfreq.equalsIgnoreCase("DAILY"))
                retVal.setInt(0, 16);
            else
            if (sfreq.equalsIgnoreCase("WEEKLY"))
                retVal.setInt(0, 17);
            else
            if (sfreq.equalsIgnoreCase("MONTHLY"))
                retVal.setInt(0, 18);
            else
            if (sfreq.equalsIgnoreCase("YEARLY"))
                retVal.setInt(0, 19);
        }
        start = sRRule.indexOf("UNTIL=");
        if (start >= 0)
        {
            end = sRRule.indexOf(";", start);
            if (end == -1)
                end = sRRule.length();
            String sDate = sRRule.substring(start + 6, end);
            // A date-only value is completed to midnight UTC
            if (sDate.length() == 8)
                sDate += "T000000Z";
            // BUtils.parseDate gets the full text, and the resulting time in milliseconds goes
            // into field 64.
            retVal.setDate(64, BUtils.parseDate(sDate).getTime());
        }
        start = sRRule.indexOf("INTERVAL=");
        if (start >= 0)
        {
            end = sRRule.indexOf(";", start);
            if (end == -1)
                end = sRRule.length();
            String sinterval = sRRule.substring(start + 9, end);
            int nInt = Integer.parseInt(sinterval);
            retVal.setInt(128, nInt);
        } else
        {
            retVal.setInt(128, 1);
        }
        start = sRRule.indexOf("COUNT=");
        if (start >= 0)
        {
            end = sRRule.indexOf(";", start);
            if (end == -1)
                end = sRRule.length();
            String sCount = sRRule.substring(start + 6, end);
            int nCount = Integer.parseInt(sCount);
            retVal.setInt(32, nCount);
        }
        switch (retVal.getInt(0))
        {
        default:
            break;

        case 17: // '\021'
            // Weekly rules OR together the masks of all listed days, e.g. "MO,WE" gives 32768 |
            // 8192 = 40960. Unknown codes add 0, and a total of 0 leaves field 2 unset.
            start = sRRule.indexOf("BYDAY=");
            if (start >= 0)
            {
                end = sRRule.indexOf(";", start);
                String sweek;
                if (end == -1)
                    sweek = sRRule.substring(start + 6, sRRule.length());
                else
                    sweek = sRRule.substring(start + 6, end);
                String strWeek[] = sweek.split(",");
                int bitWeek = 0;
                for (int i = 0; i < strWeek.length; i++)
                    bitWeek |= weekdayMask(strWeek[i]);

                if (bitWeek > 0)
                    retVal.setInt(2, bitWeek);
            }
            break;

        case 18: // '\022'
            // For monthly rules a BYMONTHDAY part wins: once it is read, the break skips BYDAY
            // entirely.
            start = sRRule.indexOf("BYMONTHDAY=");
            if (start >= 0)
            {
                end = sRRule.indexOf(";", start);
                String sMonthDay;
                if (end == -1)
                    sMonthDay = sRRule.substring(start + 11, sRRule.length());
                else
                    sMonthDay = sRRule.substring(start + 11, end);
                if (sMonthDay != null && sMonthDay.length() > 0)
                    retVal.setInt(1, Integer.valueOf(sMonthDay).intValue());
                break;
            }
            start = sRRule.indexOf("BYDAY=");
            if (start >= 0)
            {
                end = sRRule.indexOf(";", start);
                String sDay;
                if (end == -1)
                    sDay = sRRule.substring(start + 6, sRRule.length());
                else
                    sDay = sRRule.substring(start + 6, end);
                String strDay[] = sDay.split(",");
                for (int i = 0; i < strDay.length; i++)
                {
                    // Each BYDAY entry is an optional signed position followed by a two-letter day. For
                    // example, "-1FR" gives position -1 (mask 32) and day mask 2048.
                    String sVal = strDay[i].substring(0, strDay[i].length() - 2);
                    int MonthPos = sVal.length() == 0 ? 0 : Integer.parseInt(sVal);
                    String sEntry = strDay[i].substring(strDay[i].length() - 2, strDay[i].length());
                    MonthPos = positionToMask(MonthPos);
                    // Each entry calls setInt again on fields 16 and 2, so with several entries
                    // the calls for the last one come last.
                    retVal.setInt(16, MonthPos);
                    int Day = weekdayMask(sEntry);
                    retVal.setInt(2, Day);
                }

            }
            break;

        case 19: // '\023'
            start = sRRule.indexOf("BYMONTHDAY=");
            if (start >= 0)
            {
                end = sRRule.indexOf(";", start);
                String sMonthDay;
                if (end == -1)
                    sMonthDay = sRRule.substring(start + 11, sRRule.length());
                else
                    sMonthDay = sRRule.substring(start + 11, end);
                if (sMonthDay != null && sMonthDay.length() > 0)
                    retVal.setInt(1, Integer.valueOf(sMonthDay).intValue());
            }
            // Yearly rules read both BYMONTHDAY and BYMONTH. The month number goes through
            // BEventObjectEncoder.monthToBit before it is stored in field 8.
            start = sRRule.indexOf("BYMONTH=");
            if (start >= 0)
            {
                end = sRRule.indexOf(";", start);
                String sMonth;
                if (end == -1)
                    sMonth = sRRule.substring(start + 8, sRRule.length());
                else
                    sMonth = sRRule.substring(start + 8, end);
                if (sMonth != null && sMonth.length() > 0)
                {
                    int nMonth = Integer.valueOf(sMonth).intValue();
                    nMonth = BEventObjectEncoder.monthToBit(nMonth);
                    retVal.setInt(8, nMonth);
                }
            }
            break;
        }
        return retVal;
    }

    /**
     * Maps a week position to its mask: 1 to 5 give 1, 2, 4, 8 and 16, and -1 to -5 give 32 up to
     * 512. Any other value gives 0, including the 0 used for an entry with no position.
     * appendWeekPosition performs the reverse.
     */
    private static int positionToMask(int position)
    {
        int nRet = 0;
        switch (position)
        {
        case -5: 
            nRet = 512;
            break;

        case -4: 
            nRet = 256;
            break;

        case -3: 
            nRet = 128;
            break;

        case -2: 
            nRet = 64;
            break;

        case -1: 
            nRet = 32;
            break;

        case 1: // '\001'
            nRet = 1;
            break;

        case 2: // '\002'
            nRet = 2;
            break;

        case 3: // '\003'
            nRet = 4;
            break;

        case 4: // '\004'
            nRet = 8;
            break;

        case 5: // '\005'
            nRet = 16;
            break;
        }
        return nRet;
    }

    /**
     * Matches a two-letter day code without regard to case and returns the mask at the same index;
     * unknown codes give 0.
     */
    private static int weekdayMask(String s)
    {
        for (int i = 0; i < weekdayCodes.length; i++)
            if (s.equalsIgnoreCase(weekdayCodes[i]))
                return weekdayMasks[i];

        return 0;
    }

    /**
     * Writes parts in a fixed order, each after a ';': FREQ, UNTIL, INTERVAL, COUNT, BYDAY,
     * BYMONTHDAY, BYMONTH. For example, frequency 17, interval 2 and day mask 40960 give
     * "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE". A frequency of 0 yields null, and any other unknown
     * value leaves "FREQ=" with no name.
     */
    private String formatRepeatRule(RepeatRule repeat)
    {
        int freq = repeat.getInt(0);
        long until = repeat.getDate(64);
        int interval = repeat.getInt(128);
        int days = repeat.getInt(2);
        int daynb = repeat.getInt(1);
        int weekinmonth = repeat.getInt(16);
        int monthnb = repeat.getInt(8);
        int count = repeat.getInt(32);
        if (freq == 0)
            return null;
        StringBuilder repeatStr = new StringBuilder();
        repeatStr.append("FREQ=");
        switch (freq)
        {
        default:
            break;

        case 16: // '\020'
            repeatStr.append("DAILY");
            break;

        case 17: // '\021'
            repeatStr.append("WEEKLY");
            break;

        case 18: // '\022'
            repeatStr.append("MONTHLY");
            break;

        case 19: // '\023'
            repeatStr.append("YEARLY");
            break;
        }
        if (until != 0L)
        {
            repeatStr.append(';');
            repeatStr.append("UNTIL=");
            repeatStr.append(BUtils.formatDate(until));
        }
        // INTERVAL is written only when above 1, so an interval of 1 does not appear in the
        // output. COUNT is written whenever it is set.
        if (interval > 1)
        {
            repeatStr.append(';');
            repeatStr.append("INTERVAL=");
            repeatStr.append(interval);
        }
        if (count > 0)
        {
            repeatStr.append(';');
            repeatStr.append("COUNT=");
            repeatStr.append(count);
        }
        if (days != 0)
        {
            repeatStr.append(';');
            repeatStr.append("BYDAY=");
            // A position is written once, before all the day codes, so position mask 32 with day
            // mask 2048 gives "BYDAY=-1FR".
            if (weekinmonth != 0)
                appendWeekPosition(weekinmonth, repeatStr);
            appendWeekdays(days, repeatStr);
        }
        if (daynb != 0)
        {
            repeatStr.append(';');
            repeatStr.append("BYMONTHDAY=");
            repeatStr.append(daynb);
        }
        if (monthnb != 0)
        {
            repeatStr.append(';');
            repeatStr.append("BYMONTH=");
            appendMonths(monthnb, repeatStr);
        }
        return repeatStr.toString();
    }

    /**
     * Writes the number for the lowest set bit only, checking positive positions before negative
     * ones; any further position bits in the mask are not written.
     */
    private static void appendWeekPosition(int weekinmonth, StringBuilder repeatStr)
    {
        if ((weekinmonth & 1) != 0)
            repeatStr.append(1);
        else
        if ((weekinmonth & 2) != 0)
            repeatStr.append(2);
        else
        if ((weekinmonth & 4) != 0)
            repeatStr.append(3);
        else
        if ((weekinmonth & 8) != 0)
            repeatStr.append(4);
        else
        if ((weekinmonth & 0x10) != 0)
            repeatStr.append(5);
        else
        if ((weekinmonth & 0x20) != 0)
            repeatStr.append(-1);
        else
        if ((weekinmonth & 0x40) != 0)
            repeatStr.append(-2);
        else
        if ((weekinmonth & 0x80) != 0)
            repeatStr.append(-3);
        else
        if ((weekinmonth & 0x100) != 0)
            repeatStr.append(-4);
        else
        if ((weekinmonth & 0x200) != 0)
            repeatStr.append(-5);
    }

    /**
     * Day codes follow the MO to SU table order, comma-separated, regardless of mask size, so the
     * Sunday mask 65536 still comes last.
     */
    private static void appendWeekdays(int days, StringBuilder repeatStr)
    {
        boolean first = true;
        for (int i = 0; i < weekdayMasks.length; i++)
            if ((weekdayMasks[i] & days) != 0)
            {
                if (first)
                    first = false;
                else
                    repeatStr.append(',');
                repeatStr.append(weekdayCodes[i]);
            }

    }

    /**
     * Writes only the first month, scanning from 1, whose mask bit is set. monthMasks is indexed
     * by month number, and index 0 is skipped.
     */
    private static void appendMonths(int months, StringBuilder repeatStr)
    {
        for (int i = 1; i < monthMasks.length; i++)
            if ((monthMasks[i] & months) != 0)
            {
                repeatStr.append(i);
                return;
            }

    }

    /**
     * Replaces the in-memory attendees with those the list reads for eventId, so eventId must
     * already be set, as loadFields ensures.
     */
    private void loadAttendees()
    {
        attendees = eventList.getAttendees(eventId);
        for (BEventList.TAttendee a : attendees)
        {
            if (localDebug)
                new StringBuilder("SYNC - BEvent - Attendee : ").append(a);
        }
    }

    /**
     * Uses only the first reminder the list returns. A stored -1 is replaced by 10 minutes, and
     * having no reminders gives -2.
     */
    private int loadAlarmMinutes()
    {
        List<BEventList.TAlarm> alarms = eventList.getAlarms(eventId);
        int minutes;
        if (alarms.size() > 0)
        {
            minutes = alarms.get(0).minutes;
            if (minutes == -1)
            {
                Log.w(CoreConfig.serviceName, "SYNC - BEvent - readAlarmFromDb: alarm value is set to system default (unknown), then using our default: 10");
                minutes = 10;
            }
        } else
        {
            minutes = -2;
        }
        return minutes;
    }

    /**
     * Returns the number of reminders the event has after the write, which commit turns into the
     * hasAlarm column. On create it inserts one reminder when hasAlarm is set. On update it
     * compares with the stored reminders: alarms off deletes only the first stored one, alarms on
     * replaces all of them, and with none stored it inserts one.
     */
    private int writeAlarm(IBatchModeCollector collector, int iBackReference, boolean a_ForCreation)
    {
        if (a_ForCreation)
        {
            if (hasAlarm)
            {
                ContentValues vals = new ContentValues();
                vals.put("event_id", Long.valueOf(eventId));
                vals.put("minutes", Integer.valueOf(alarmMinutes));
                vals.put("method", Integer.valueOf(CalendarTools.Reminders.defaultMethod));
                if (collector != null)
                {
                    // The back reference fills event_id from the result at index iBackReference
                    // when the batch runs, overriding the eventId already put in vals.
                    collector.addInsert(ContentProviderOperation.newInsert(CalendarTools.Reminders.getContentUri()).withValues(vals).withValueBackReference("event_id", iBackReference).build());
                } else
                {
                    if (CoreConfig.enabled)
                        SqlTools.db("SYNC - BEvent - ", "update update", StackTools.getCaller());
                    context.getContentResolver().insert(CalendarTools.Reminders.getContentUri(), vals);
                }
                return 1;
            }
        } else
        {
            List<BEventList.TAlarm> alarms = eventList.getAlarms(eventId);
            if (alarms != null && !alarms.isEmpty())
            {
                if (!hasAlarm)
                {
                    // Only the first stored reminder is removed, and the returned count drops by
                    // one. For example, 3 stored give 2, and 1 stored gives 0, which clears
                    // hasAlarm.
                    String strUIDs[] = {
                        String.valueOf(alarms.get(0).id)
                    };
                    if (collector != null)
                    {
                        collector.addDelete(ContentProviderOperation.newDelete(CalendarTools.Reminders.getContentUri()).withSelection("_id=?", strUIDs).build());
                    } else
                    {
                        int nResult = context.getContentResolver().delete(CalendarTools.Reminders.getContentUri(), "_id=?", strUIDs);
                    }
                    return alarms.size() - 1;
                }
                // Existing reminders are deleted, then recreated with the first one set to the new value
                String strUIDs[] = {
                    String.valueOf(eventId)
                };
                if (collector != null)
                {
                    collector.addDelete(ContentProviderOperation.newDelete(CalendarTools.Reminders.getContentUri()).withSelection("event_id=?", strUIDs).build());
                } else
                {
                    int nResult = context.getContentResolver().delete(CalendarTools.Reminders.getContentUri(), "event_id=?", strUIDs);
                }
                // The other reminders are reinserted with their own minutes and methods. No back
                // reference is needed here because eventId is already a stored id, and the count
                // returned equals the stored count.
                alarms.get(0).minutes = alarmMinutes;
                for (int i = 0; i < alarms.size(); i++)
                {
                    BEventList.TAlarm a = alarms.get(i);
                    ContentValues vals = new ContentValues();
                    vals.put("event_id", Long.valueOf(eventId));
                    vals.put("minutes", Integer.valueOf(a.minutes));
                    vals.put("method", Integer.valueOf(a.method));
                    if (collector != null)
                    {
                        collector.addInsert(ContentProviderOperation.newInsert(CalendarTools.Reminders.getContentUri()).withValues(vals).build());
                    } else
                    {
                        context.getContentResolver().insert(CalendarTools.Reminders.getContentUri(), vals);
                    }
                }

                return alarms.size();
            }
            // No stored reminders: an enabled alarm inserts one with the default method; otherwise
            // nothing is written and 0 is returned.
            if (hasAlarm)
            {
                ContentValues vals = new ContentValues();
                vals.put("event_id", Long.valueOf(eventId));
                vals.put("minutes", Integer.valueOf(alarmMinutes));
                vals.put("method", Integer.valueOf(CalendarTools.Reminders.defaultMethod));
                if (collector != null)
                {
                    collector.addInsert(ContentProviderOperation.newInsert(CalendarTools.Reminders.getContentUri()).withValues(vals).build());
                } else
                {
                    context.getContentResolver().insert(CalendarTools.Reminders.getContentUri(), vals);
                }
                return 1;
            }
        }
        return 0;
    }

    /**
     * Writes attendee rows. On create it inserts every in-memory attendee, with a back reference
     * to the event insert in batch mode. On update it compares against the attendees stored for
     * eventId and inserts, updates or deletes accordingly. With attendees off, it deletes every
     * stored attendee row for the event.
     */
    private void writeAttendees(IBatchModeCollector collector, int iBackReference, boolean a_ForCreation)
    {
        if (a_ForCreation)
        {
            if (hasAttendees)
            {
                for (BEventList.TAttendee a : attendees)
                {
                    ContentValues vals = a.toContentValues(String.valueOf(eventId));
                    if (collector != null)
                        collector.addInsert(ContentProviderOperation.newInsert(CalendarTools.Attendees.getContentUri()).withValues(vals).withValueBackReference("event_id", iBackReference).build());
                    else
                        context.getContentResolver().insert(CalendarTools.Attendees.getContentUri(), vals);
                }
            }
            return;
        }
        List<BEventList.TAttendee> preUpAttendees = eventList.getAttendees(eventId);
        if (hasAttendees)
        {
            if (!preUpAttendees.isEmpty())
            {
                // The diff uses removeAll, so matching depends on TAttendee equality, while the
                // e-mail lists decide update versus insert and which deletions to skip. Example:
                // stored A (accepted), incoming A (declined) and B. A-accepted is marked for
                // deletion but skipped because A's e-mail is incoming; A-declined is updated by
                // e-mail, and B is inserted.
                ArrayList<BEventList.TAttendee> newAttendees = new ArrayList<BEventList.TAttendee>(preUpAttendees);
                ArrayList<BEventList.TAttendee> listMailToDelete = new ArrayList<BEventList.TAttendee>(preUpAttendees);
                ArrayList<BEventList.TAttendee> listMailNewAtt = new ArrayList<BEventList.TAttendee>(attendees);
                ArrayList<String> mailsNew = new ArrayList<String>();
                for (BEventList.TAttendee tatt : newAttendees)
                    mailsNew.add(tatt.email);

                ArrayList<String> mailsNewAtt = new ArrayList<String>();
                for (BEventList.TAttendee tatt : listMailNewAtt)
                    mailsNewAtt.add(tatt.email);

                listMailToDelete.removeAll(listMailNewAtt);
                listMailNewAtt.removeAll(newAttendees);
                // Changed attendees: update those whose e-mail is already stored, insert the others
                for (BEventList.TAttendee tatt : listMailNewAtt)
                {
                    if (mailsNew.contains(tatt.email))
                    {
                        String strUIDs[] = {
                            String.valueOf(eventId), tatt.email
                        };
                        ContentValues vals = tatt.toContentValues(String.valueOf(eventId));
                        if (collector != null)
                        {
                            collector.addUpdate(ContentProviderOperation.newUpdate(CalendarTools.Attendees.getContentUri()).withValues(vals).withSelection("event_id=? AND attendeeEmail=?", strUIDs).build());
                        } else
                        {
                            context.getContentResolver().update(CalendarTools.Attendees.getContentUri(), vals, "event_id=? AND attendeeEmail=?", strUIDs);
                        }
                        continue;
                    }
                    ContentValues vals = tatt.toContentValues(String.valueOf(eventId));
                    if (collector != null)
                    {
                        collector.addInsert(ContentProviderOperation.newInsert(CalendarTools.Attendees.getContentUri()).withValues(vals).build());
                    } else
                    {
                        context.getContentResolver().insert(CalendarTools.Attendees.getContentUri(), vals);
                    }
                }

                // Removed attendees are deleted unless their e-mail is still present
                for (BEventList.TAttendee tatt : listMailToDelete)
                {
                    if (mailsNewAtt.contains(tatt.email))
                        continue;
                    String strUIDs[] = {
                        String.valueOf(eventId), tatt.email
                    };
                    if (collector != null)
                    {
                        collector.addDelete(ContentProviderOperation.newDelete(CalendarTools.Attendees.getContentUri()).withSelection("event_id=? AND attendeeEmail=?", strUIDs).build());
                    } else
                    {
                        context.getContentResolver().delete(CalendarTools.Attendees.getContentUri(), "event_id=? AND attendeeEmail=?", strUIDs);
                    }
                }

                return;
            }
            // Nothing is stored yet, so every incoming attendee is inserted.
            int size = attendees.size();
            for (int i = 0; i < size; i++)
            {
                BEventList.TAttendee att = attendees.get(i);
                ContentValues vals = att.toContentValues(String.valueOf(eventId));
                if (collector != null)
                {
                    collector.addInsert(ContentProviderOperation.newInsert(CalendarTools.Attendees.getContentUri()).withValues(vals).build());
                } else
                {
                    context.getContentResolver().insert(CalendarTools.Attendees.getContentUri(), vals);
                }
            }
            return;
        }
        // Attendees are off for this event, so all stored attendee rows go in one delete by
        // event_id.
        if (!preUpAttendees.isEmpty())
        {
            String strUIDs[] = {
                String.valueOf(eventId)
            };
            if (collector != null)
            {
                collector.addDelete(ContentProviderOperation.newDelete(CalendarTools.Attendees.getContentUri()).withSelection("event_id=?", strUIDs).build());
                return;
            }
            context.getContentResolver().delete(CalendarTools.Attendees.getContentUri(), "event_id=?", strUIDs);
        }
    }

    /**
     * weekdayCodes and weekdayMasks are parallel arrays: the same index names the same day in
     * both, which weekdayMask and appendWeekdays rely on.
     */
    private static final String weekdayCodes[] = {
        "MO", "TU", "WE", "TH", "FR", "SA", "SU"
    };
    private static final int weekdayMasks[] = {
        32768, 16384, 8192, 4096, 2048, 1024, 65536
    };
    /**
     * Indexed by month number 1 to 12; index 0 holds 0 and is never matched.
     */
    private static final int monthMasks[] = {
        0, 0x20000, 0x40000, 0x80000, 0x100000, 0x200000, 0x400000, 0x800000, 0x1000000, 0x2000000, 
        0x4000000, 0x8000000, 0x10000000
    };
    /**
     * Copied once from BPimConnector.LOCAL_DEBUG in the static block below.
     */
    private static final boolean localDebug;
    private Context context;
    private BEventList eventList;
    private long eventId;
    /**
     * Stays null for unsaved events until loadFields or a non-batch commit sets it; load() returns
     * early while it is null.
     */
    private Uri eventUri;
    private String summary;
    private String location;
    private String note;
    /**
     * start and end are epoch milliseconds as stored by the provider; 0 means unset throughout the
     * class.
     */
    private long start;
    private long end;
    // All-day flag
    private boolean flag;
    /**
     * A duration string such as "P3600S" or "P1D", kept in step with end by loadFields and
     * buildContentValues.
     */
    private String duration;
    /**
     * Recurrence in string form; null means the event does not repeat.
     */
    private String repeatRule;
    private boolean hasAlarm;
    /**
     * Reminder lead time in minutes. -2 means no alarm and is set by the constructor, and by
     * loadAlarmMinutes when no reminder exists.
     */
    private int alarmMinutes;
    private String category;
    private String organizer;
    private String organizerName;
    /**
     * canModify and guestFlag hold the upper-cased words TRUE or FALSE once attendees are loaded,
     * and null otherwise.
     */
    private String canModify;
    private String guestFlag;
    private String accessLevel;
    private String timezone;
    /**
     * Set by loadFields from the row or by the first setStringArray call. commit uses it to decide
     * between writing and deleting attendee rows.
     */
    private boolean hasAttendees;
    private List<BEventList.TAttendee> attendees;
    /**
     * Public list of field codes for this event type; getFields sizes its array from the list's
     * own getSupportedFields.
     */
    public static final int supportedFields[] = {
        108, 107, 104, 103, 106, 102, 100, 1100, 1101, 109, 
        110, 111, 112, 113, 114
    };

    static 
    {
        localDebug = BPimConnector.LOCAL_DEBUG;
    }
}
