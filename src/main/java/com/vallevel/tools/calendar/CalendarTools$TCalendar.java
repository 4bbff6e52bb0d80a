/*
 * Value object for the selected sync calendar, with conversion to and from the
 * "syncmanagerprefsfile" preferences. loadFromPrefs and saveToPrefs use the same five keys and the
 * same defaults, so a calendar that is saved and then loaded comes back with the same field
 * values. CalendarTools.checkCalendarState uses it to compare the stored selection with a provider
 * row.
 */
package com.vallevel.tools.calendar;

import android.content.Context;

import com.vallevel.tools.SharedPreferencesManager;

public class CalendarTools$TCalendar
{
  /**
   * -1 marks that no calendar id is set, which is the same default that loadFromPrefs uses.
   */
  long calendarId = -1;

  String name = null;
  String owner = null;
  String accountName = null;
  String accountType = null;

  CalendarTools$TCalendar(long calendarId, String name, String owner, String accountName, String accountType) {
    this.calendarId = calendarId;
    this.name = name;
    this.owner = owner;
    this.accountName = accountName;
    this.accountType = accountType;
  }

  /**
   * Leaves the account name and type null, so saving such an object clears the stored account
   * keys.
   */
  public CalendarTools$TCalendar(long calendarId, String name, String owner) {
    this(calendarId, name, owner, null, null);
  }

  @Override
  public String toString()
  {
    return this.calendarId + ", " + this.name + ", " + this.owner;
  }

  /**
   * Compares only name and owner, not id or account. The name and owner on this side must be
   * non-null.
   */
  public final boolean matches(CalendarTools$TCalendar other) {
    return (this.name.equals(other.name)) && (this.owner.equals(other.owner));
  }

  /**
   * Never returns null: missing keys yield id -1 and null strings.
   */
  static CalendarTools$TCalendar loadFromPrefs(Context context) {
    SharedPreferencesManager prefsMgr = new SharedPreferencesManager(context, "syncmanagerprefsfile");
    long calendarId = prefsMgr.getLong("CalendarId", -1);
    String calendarName = prefsMgr.getString("CalendarName", null);
    String calendarOwner = prefsMgr.getString("CalendarOwner", null);
    String calendarAccountName = prefsMgr.getString("CalendarAccountName", null);
    String calendarAccountType = prefsMgr.getString("CalendarAccountType", null);
    return new CalendarTools$TCalendar(calendarId, calendarName, calendarOwner, calendarAccountName, calendarAccountType);
  }

  // a null calendar clears the stored selection
  static void saveToPrefs(Context context, CalendarTools$TCalendar calendar) {
    SharedPreferencesManager prefsMgrToWrite = new SharedPreferencesManager(context, "syncmanagerprefsfile");
    // A null calendar writes -1 and nulls, which matches the defaults that loadFromPrefs reads
    // back.
    prefsMgrToWrite.putLong("CalendarId", calendar == null ? -1L : calendar.calendarId);
    prefsMgrToWrite.putString("CalendarName", calendar == null ? null : calendar.name);
    prefsMgrToWrite.putString("CalendarOwner", calendar == null ? null : calendar.owner);
    prefsMgrToWrite.putString("CalendarAccountName", calendar == null ? null : calendar.accountName);
    prefsMgrToWrite.putString("CalendarAccountType", calendar != null ? calendar.accountType : null);
    // Nothing is persisted until commit runs after all five puts.
    prefsMgrToWrite.commit();
  }
}
