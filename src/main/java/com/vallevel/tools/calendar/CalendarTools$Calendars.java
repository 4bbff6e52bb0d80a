/*
 * Holds the calendars table URI, the column names that depend on the SDK, and the read projections
 * for that table. It also builds the SQL selection that picks the writable calendars of one
 * account. CalendarTools reads rows through projection by column index, so the column order is
 * fixed.
 */
package com.vallevel.tools.calendar;

import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.vallevel.api.sync.launcher.SyncAccount;
import com.vallevel.app.CoreConfig;
import com.vallevel.tools.systrace.SqlTools;
import com.vallevel.tools.systrace.StackTools;

public class CalendarTools$Calendars extends CalendarTools$CalendarTable
{
  private static Uri contentUri;
  /**
   * The provider renamed these columns at API 14, so every selection and projection uses these
   * fields rather than literal names.
   */
  public static final String displayNameColumn = (CalendarTools.sdkVersion < 14 ? "displayName" : "calendar_displayName");
  public static final String accessLevelColumn = (CalendarTools.sdkVersion < 14 ? "access_level" : "calendar_access_level");
  public static final String visibleColumn = "visible";

  public static final String colorColumn = "calendar_color";
  public static final String[] projection;
  public static final String[] fullProjection;
  /**
   * Selections keep only calendars whose access level is at least this value, and treat those as
   * writable.
   */
  public static final int minWritableAccess = 700;
  public static final String authority;

  public static Uri getContentUri()
  {
    if (CoreConfig.enabled) {
      StringBuilder debugInfo = new StringBuilder().append("getUri _uri").append(contentUri).append(" uri=").append(contentUri);
      SqlTools.trace("CalendarTools - ", debugInfo.toString(), StackTools.callerLocation());
    }

    return contentUri;
  }

  /**
   * Matches one account exactly: an empty name or type matches SQL NULL. For example, name "a'b"
   * and type "t" give "account_name  = 'a''b' AND account_type  = 't' AND calendar_access_level>=
   * 700" on API 14 and above.
   */
  public static String buildAccountSelection(SyncAccount account, long calendarId)
  {
    StringBuilder selection = new StringBuilder();
    // single quotes are doubled so the values stay inside their SQL literals
    if (TextUtils.isEmpty(account.getAccountName()))
      selection.append("account_name ").append("IS NULL");
    else {
      selection.append("account_name ").append(" = '").append(account.getAccountName().replace("'", "''")).append("'");
    }
    selection.append(" AND account_type").append(" ");
    if (!TextUtils.isEmpty(account.getAccountType()))
      selection.append(" = '").append(account.getAccountType().replace("'", "''")).append("'");
    else
      selection.append("IS NULL");
    selection.append(" AND ").append(accessLevelColumn).append(">= ").append(String.valueOf(minWritableAccess));

    return selection.toString();
  }

  static {
    // The static block runs after the field initializers above, so displayNameColumn and
    // accessLevelColumn are already set when the projections are built.
    contentUri = CalendarTools.sdkVersion < 14 ? CalendarTools$CalendarTable.buildUri("calendars") : CalendarContract.Calendars.CONTENT_URI;

    // Index 0 is the id, 1 the owner, 2 the display name and 3 the access level; CalendarTools
    // reads the cursors by these positions.
    projection = new String[] { "_id", "ownerAccount", displayNameColumn, accessLevelColumn };

    fullProjection = new String[] { "_id", "ownerAccount", displayNameColumn, accessLevelColumn, colorColumn };

    authority = CalendarTools.authority;
  }
}
