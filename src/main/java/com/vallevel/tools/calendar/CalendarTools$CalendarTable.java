/*
 * Builds calendar provider URIs for Android releases older than API 14. The subclasses for
 * calendars, events, instances, reminders and attendees call it only below 14; from 14 on they use
 * the CalendarContract URIs.
 */
package com.vallevel.tools.calendar;

import android.net.Uri;

import com.vallevel.app.CoreConfig;
import com.vallevel.tools.systrace.SqlTools;
import com.vallevel.tools.systrace.StackTools;

abstract class CalendarTools$CalendarTable
{
  protected static Uri buildUri(String preRequest)
  {
    // Below API 8 the provider authority is "calendar", and from 8 to 13 it is
    // "com.android.calendar".
    Uri uri;
    if (CalendarTools.sdkVersion < 8)
      uri = Uri.parse("content://calendar/" + preRequest);
    else if (CalendarTools.sdkVersion < 14)
      uri = Uri.parse("content://com.android.calendar/" + preRequest);
    else {
      // API 14 and above get null here, so callers must check sdkVersion before calling.
      uri = null;
    }

    if (CoreConfig.enabled) {
      StringBuilder debugInfo = new StringBuilder().append("getUri _uri").append(uri).append(" uri=").append(uri);
      SqlTools.trace("CalendarTools - ", debugInfo.toString(), StackTools.callerLocation());
    }

    return uri;
  }
}
