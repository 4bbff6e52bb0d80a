/*
 * Queries event instances that fall inside a time window. The start and end are added as path
 * segments to the instances URI. The result columns mirror the Events projection.
 */
package com.vallevel.tools.calendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;


import java.util.Arrays;

public class CalendarTools$Instances extends CalendarTools$Events
{
  /**
   * On older releases the range is appended under "instances/when".
   */
  private static Uri contentUri2 = CalendarTools.sdkVersion < 14 ? CalendarTools$CalendarTable.buildUri("instances/when") : CalendarContract.Instances.CONTENT_URI;

  /**
   * Instance rows expose the event id as event_id, so this takes the place of _id at index 0.
   */
  public static final String[] projection2 = { "event_id", "title", "eventLocation", "description", "dtstart", "dtend", "allDay", "duration", "rrule", "exrule", "rdate", "exdate", "hasAlarm", "calendar_id", "hasAttendeeData", "sync_data1 as sync_data1", "sync_data2 as sync_data2", "sync_data5 as sync_data5", "isOrganizer", "eventStatus" };

  /**
   * For example, start 1000 and end 2000 produce the instances URI followed by "/1000/2000", and
   * the window lives only in the URI.
   */
  public static final Cursor queryInstances(ContentResolver resolver, String[] projection, String selection, String[] args, long start, long end, String sortOrder)
  {
    Uri.Builder builder = contentUri2.buildUpon();
    ContentUris.appendId(builder, start);
    ContentUris.appendId(builder, end);
    Uri uri = builder.build();

    return resolver.query(uri, projection, selection, args, sortOrder);
  }
}
