/*
 * Keeps track of which device calendar the sync uses, storing its id, name, owner and account
 * under fixed keys in "syncmanagerprefsfile" and checking that choice against the calendar
 * provider. checkCalendarState loads the stored values through CalendarTools$TCalendar and queries
 * calendars with the projection and selections from CalendarTools$Calendars. When the stored
 * choice is undecided, it auto-selects a writable calendar and then maps its internal state to a
 * result code. sdkVersion, read once when the class loads, picks the provider URIs and column
 * names that the nested table classes use.
 */
package com.vallevel.tools.calendar;

import android.net.Uri;
import android.provider.CalendarContract;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.api.sync.launcher.SyncAccount;
import com.vallevel.app.CoreConfig;
import com.vallevel.tools.SharedPreferencesManager;
import com.vallevel.tools.VersionTools;
import com.vallevel.tools.account.AccountToolsEx;
import com.vallevel.tools.account.ContactAccount;

import java.util.ArrayList;
import java.util.List;

public class CalendarTools
{
  public static final String authority;
  /**
   * The table classes read this value in their static initializers, so later changes do not affect
   * the URIs or column names that are already built.
   */
  public static int sdkVersion = VersionTools.getSdkVersion();

  public static long loadCalendarId(Context context)
  {
    // Returns -1 when no calendar was saved.
    long selectedId = new SharedPreferencesManager(context, "syncmanagerprefsfile").getLong("CalendarId", -1);

    return selectedId;
  }

  public static ContactAccount loadCalendarAccount(Context context) {
    SharedPreferencesManager prefsmgr = new SharedPreferencesManager(context, "syncmanagerprefsfile");
    // Missing account keys become empty strings here, whereas loadFromPrefs returns null for them.
    ContactAccount account = new ContactAccount(context, prefsmgr.getString("CalendarAccountName", ""), prefsmgr.getString("CalendarAccountType", ""), false);
    return account;
  }

  /**
   * Stores the id together with the provider's current display name (index 2) and owner (index 1),
   * so checkCalendarState can later detect a renamed or replaced calendar. The account keys are
   * not touched.
   */
  public static void saveCalendarId(Context context, SharedPreferencesManager prefsMgr, long calendarId)
  {

    if (prefsMgr != null)
    {
      Cursor cursor = null;
      try
      {
        ContentResolver resolver = context.getContentResolver();
        cursor = resolver.query(CalendarTools$Calendars.getContentUri(), CalendarTools$Calendars.projection, "_id=?", new String[] { String.valueOf(calendarId) }, null);
        // An unknown id writes nothing, and the finally block still closes the cursor.
        if ((cursor == null) || (!cursor.moveToFirst())) return;
        String dbname = cursor.getString(2);
        String owner = cursor.getString(1);


        prefsMgr.putLong("CalendarId", calendarId);
        prefsMgr.putString("CalendarName", dbname);
        prefsMgr.putString("CalendarOwner", owner);
        prefsMgr.commit();
      }
      catch (Exception e) {
        Log.e(CoreConfig.serviceName, "CalendarTools - saveCalendarIdForSync: exception while retrieving the list of calendars", e);
      }
      finally
      {
        if (cursor != null) cursor.close();
      }
    }
  }

  public static void saveCalendarAccount(SharedPreferencesManager prefsMgr, String accountname, String accounttype) {

    if (prefsMgr != null)
    {
      prefsMgr.putString("CalendarAccountName", accountname);
      prefsMgr.putString("CalendarAccountType", accounttype);
      prefsMgr.commit();
    }
  }

  /**
   * Starts from the system's calendar accounts and adds each LOCAL account that owns a writable
   * calendar and is not already present according to ContactAccount.equals. On an exception it
   * returns the list built so far.
   */
  public static List<ContactAccount> listCalendarAccounts(Context context)
  {
    List<ContactAccount> calendarAccounts = AccountToolsEx.getCalendarAccountsFromSystem(context);

    Cursor cursor = null;
    try
    {
      ContentResolver resolver = context.getContentResolver();
      cursor = resolver.query(CalendarTools$Calendars.getContentUri(), new String[] { "account_name", "account_type" }, new StringBuilder().append("account_type =? AND ").append(CalendarTools$Calendars.accessLevelColumn).append(">=?").toString(), new String[] { "LOCAL", String.valueOf(CalendarTools$Calendars.minWritableAccess) }, null);
      if ((cursor == null) || (!cursor.moveToFirst())) {
        return calendarAccounts;
      }

      do {
        ContactAccount ca = new ContactAccount(context, cursor.getString(0), cursor.getString(1), false);
        if (!calendarAccounts.contains(ca))
          calendarAccounts.add(ca); 
      }
      while (cursor.moveToNext());
    }
    catch (Exception e) {
      Log.e(CoreConfig.serviceName, "CalendarTools - listCalendarAccounts: exception while retrieving the list of calendar accounts", e);
      return calendarAccounts; } finally {
      if (cursor != null) cursor.close();
    }

    return calendarAccounts;
  }

  /**
   * Returns 3 when a calendar is confirmed or auto-selected and 4 on a provider error. It returns
   * 2 when still undecided and no writable calendar exists. In per-account mode with no stored
   * account it returns -2 directly. For example, a stored id whose row still has the same name and
   * owner gives state 1 and therefore 3.
   */
  public static int checkCalendarState(Context context, boolean acceptsDifferentAccounts, ArrayList<CalendarTools$TCalendar> an_Writable_Calendars)
  {
    int state = -1;
    CalendarTools$TCalendar accountCalendar = null;

    CalendarTools$TCalendar values = CalendarTools$TCalendar.loadFromPrefs(context);

    if (values != null)
    {
      Cursor c = null;
      if (acceptsDifferentAccounts)
      {
        // This early return skips the mapping at the end, so the caller receives -2 rather than 4.
        if ((TextUtils.isEmpty(values.accountName)) && (TextUtils.isEmpty(values.accountType))) {
          return -2;
        }
        try
        {
          ContentResolver cr = context.getContentResolver();
          SyncAccount account = new SyncAccount(values.accountName, values.accountType);
          // Only the first matching row is kept, as a candidate for auto-selection if the stored
          // id cannot be confirmed.
          c = cr.query(CalendarTools$Calendars.getContentUri(), CalendarTools$Calendars.projection, CalendarTools$Calendars.buildAccountSelection(account, -1L), null, null);
          if ((c != null) && (c.moveToFirst()))
          {
            state = 1;
            accountCalendar = new CalendarTools$TCalendar(c.getLong(0), c.getString(2), c.getString(1), values.accountName, values.accountType);
          }
          else
          {
            state = -2;
          }
        }
        catch (Exception e) {
          Log.e(CoreConfig.serviceName, "CalendarTools - checkCalendarState: exception while retrieving the list of calendars", e);
          state = -2;
        }
        finally {
          if (c != null) {
            c.close();
          }
        }
        c = null;
      }

      // Resetting to -1 means only a name and owner match below can set state 1; in per-account
      // mode this overrides the earlier 1.
      if ((state != -2) && (values.calendarId != -1L)) {
        try
        {
          ContentResolver cr = context.getContentResolver();
          state = -1;
          c = cr.query(CalendarTools$Calendars.getContentUri(), CalendarTools$Calendars.projection, "_id=?", new String[] { String.valueOf(values.calendarId) }, null);

          if (c != null)
          {
            if (c.moveToFirst())
            {
              String dbname = c.getString(2);
              String owner = c.getString(1);

              CalendarTools$TCalendar currentValues = new CalendarTools$TCalendar(values.calendarId, dbname, owner);

              // A mismatch leaves state at -1, which falls through to auto-selection.
              if (values.matches(currentValues))
              {
                state = 1;
              }
            }
            else
            {
              // The stored id no longer exists, so all five keys are cleared. accountCalendar, if
              // found, restores them below.
              CalendarTools$TCalendar.saveToPrefs(context, null);
            }
          }
          else
          {
            Log.e(CoreConfig.serviceName, "CalendarTools - checkCalendarState: cursor is null.");
            state = -2;
          }
        }
        catch (Exception e) {
          Log.e(CoreConfig.serviceName, "CalendarTools - checkCalendarState: exception while retrieving the list of calendars", e);
          state = -2;
        }
        finally {
          if (c != null) {
            c.close();
          }
        }

      }

    }

    // Undecided in per-account mode: the first writable calendar of the stored account is
    // persisted and the stored account is kept.
    if ((state == -1) && (accountCalendar != null))
    {
      CalendarTools$TCalendar.saveToPrefs(context, accountCalendar);
      Log.i(CoreConfig.serviceName, "CalendarTools - checkCalendarState: new auto-selected calendar: " + accountCalendar.toString());
      state = 1;
    }

    // The fallback takes the first writable calendar of any account. It is saved without an
    // account, which clears the stored account keys.
    if (state == -1)
    {
      ArrayList<CalendarTools$TCalendar> possible = new ArrayList<CalendarTools$TCalendar>();
      int nbfound = countWritableCalendars(context, possible);
      if (nbfound > 0)
      {
        CalendarTools$TCalendar val = possible.get(0);

        CalendarTools$TCalendar.saveToPrefs(context, val);

        Log.i(CoreConfig.serviceName, "CalendarTools - checkCalendarState: new auto-selected calendar: " + val.toString());
        state = 1;
      }
    }

    // Internal states map to codes: -2 to 4, 1 to 3, and -1 to 2.
    if (state == -2)
    {
      Log.e(CoreConfig.serviceName, "CalendarTools - checkCalendarState: error while identifying calendars.");
      return 4;
    }if (state == 0)
    {
      return 1;
    }if (state == 1)
    {
      return 3;
    }

    return 2;
  }

  /**
   * Returns the number of writable calendars and fills possible when it is non-null. It returns -2
   * for a null cursor, and the count so far (0 before getCount) on an exception.
   */
  private static int countWritableCalendars(Context context, ArrayList<CalendarTools$TCalendar> possible)
  {
    int nbfound = 0;

    Cursor c = null;
    try
    {
      ContentResolver cr = context.getContentResolver();
      String selection = CalendarTools$Calendars.accessLevelColumn + ">=?";
      String[] args = { String.valueOf(CalendarTools$Calendars.minWritableAccess) };
      c = cr.query(CalendarTools$Calendars.getContentUri(), CalendarTools$Calendars.projection, selection, args, null);
      if (c != null)
      {
        nbfound = c.getCount();

        if (possible != null)
        {
          // A fresh cursor sits before the first row, so moveToNext visits every row, starting
          // with the first.
          while (c.moveToNext())
          {
            String dbname = c.getString(2);

            long calId = c.getLong(0);
            String owner = c.getString(1);
            possible.add(new CalendarTools$TCalendar(calId, dbname, owner));
          }
        }

        return nbfound;
      }

      Log.e(CoreConfig.serviceName, "CalendarTools - getNumberOfWritableCalendars: invalid cursor.");
      return -2;
    }
    catch (Exception e) {
      Log.e(CoreConfig.serviceName, "CalendarTools - getNumberOfWritableCalendars: exception while retrieving the list of calendars", e);
      return nbfound;
    }
    finally {
      if (c != null) c.close(); 
    }
  }

  static
  {
    // Below API 5 the authority is "calendar"; otherwise it is "com.android.calendar".
    // CalendarTools$Calendars copies this value into its own authority field.
    if (sdkVersion < 5)
      authority = "calendar";
    else
      authority = "com.android.calendar";
  }

  /** Reminder rows of the calendar provider. */
  public static class Reminders extends CalendarTools$CalendarTable
  {
    public static final int defaultMethod = 1;

    public static Uri getContentUri()
    {
      // The URI is computed on each call, unlike Calendars and Events, which cache theirs.
      return sdkVersion < 14 ? buildUri("reminders") : CalendarContract.Reminders.CONTENT_URI;
    }
  }

  /** Attendee rows of the calendar provider. */
  public static class Attendees extends CalendarTools$CalendarTable
  {
    public static Uri getContentUri()
    {
      return sdkVersion < 14 ? buildUri("attendees") : CalendarContract.Attendees.CONTENT_URI;
    }
  }

}
