/*
 * Describes the events table: its URI, the column that links an exception to its recurring event,
 * and a fixed read projection. It builds selections that scope events either to one calendar id or
 * to one account's writable calendars. The selections add filters that depend on the SDK, and the
 * class maps status integers to names.
 */
package com.vallevel.tools.calendar;

import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.vallevel.app.CoreConfig;
import com.vallevel.tools.account.ContactAccount;
import com.vallevel.tools.systrace.SqlTools;
import com.vallevel.tools.systrace.StackTools;

public class CalendarTools$Events extends CalendarTools$CalendarTable
{
  /**
   * The field is initialized once, when the class loads, from CalendarTools.sdkVersion.
   */
  private static Uri contentUri = CalendarTools.sdkVersion < 14 ? CalendarTools$CalendarTable.buildUri("events") : CalendarContract.Events.CONTENT_URI;

  /**
   * Rows where this column is set are exceptions to a recurring event; buildSelection excludes
   * them from API 8 on.
   */
  public static final String originalEventColumn = CalendarTools.sdkVersion < 14 ? "originalEvent" : "original_id";

  public static final String[] projection = { "_id", "title", "eventLocation", "description", "dtstart", "dtend", "allDay", "duration", "rrule", "exrule", "rdate", "exdate", "hasAlarm", "calendar_id", "hasAttendeeData", "sync_data1", "sync_data2", "sync_data5", "isOrganizer", "eventStatus" };

  public static Uri getContentUri()
  {
    if (CoreConfig.enabled) {
      StringBuilder debugInfo = new StringBuilder().append("getUri _uri").append(contentUri).append(" uri=").append(contentUri);
      SqlTools.trace("CalendarTools - ", debugInfo.toString(), StackTools.callerLocation());
    }

    return contentUri;
  }

  /**
   * A null acc gives a "calendar_id=N" selection. Otherwise the selection repeats the account
   * filter from CalendarTools$Calendars.buildAccountSelection, and calendarId is not used.
   */
  public static String buildSelection(ContactAccount acc, long calendarId, boolean normalEventsOnly) {
    String selection;
    if (acc == null) {
      selection = "calendar_id=" + calendarId;
    }
    else
    {
      StringBuilder b = new StringBuilder();
      // single quotes are doubled so the values stay inside their SQL literals
      b.append("account_name ");
      if (TextUtils.isEmpty(acc.getName()))
        b.append("IS NULL");
      else {
        b.append(" = '").append(acc.getName().replace("'", "''")).append("'");
      }
      b.append(" AND account_type").append(" ");
      if (!TextUtils.isEmpty(acc.getType()))
        b.append(" = '").append(acc.getType().replace("'", "''")).append("'");
      else
        b.append("IS NULL");
      b.append(" AND ").append(CalendarTools$Calendars.accessLevelColumn).append(">= ").append(String.valueOf(CalendarTools$Calendars.minWritableAccess));

      selection = b.toString();
    }

    // Below API 8 no deleted or original-event filter is added, and contact rows are excluded only
    // in the calendar-id form.
    if (CalendarTools.sdkVersion < 8)
    {
      if ((normalEventsOnly) && (acc == null))
      {
        return "calendar_id=" + calendarId + " AND contact_data_id IS NULL";
      }
      return selection;
    }

    // From API 8 on, rows marked deleted and rows tied to an original event are dropped. For
    // example, acc null and id 5 on API 20 gives "calendar_id=5 AND deleted<>1 AND original_id IS
    // NULL".
    selection = selection + " AND deleted<>1 AND " + originalEventColumn + " IS NULL";
    if (normalEventsOnly) {
      // Before API 14, contact-derived events are recognised by contact_data_id; from 14 on, by
      // the owner account of the contacts calendar.
      if (CalendarTools.sdkVersion < 14) {
        selection = selection + " AND contact_data_id IS NULL";
      } else
      {
        selection = selection + " AND " + "ownerAccount" + "<>" + '"' + "#contacts@group.v.calendar.google.com" + '"';
      }

    }

    return selection;
  }

  /**
   * Codes 0, 1 and 2 map to TENTATIVE, CONFIRMED and CANCELED; any other value, such as 5, also
   * yields CANCELED.
   */
  public static String getStatusName(int state)
  {
    switch (state)
    {
    case 0:
      return "TENTATIVE";
    case 1:
      return "CONFIRMED";
    case 2:
      return "CANCELED";
    }

    return "CANCELED";
  }
}
