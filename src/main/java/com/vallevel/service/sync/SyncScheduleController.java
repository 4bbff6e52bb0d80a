/*
 * Schedules automatic database sync, or a sync reminder, from stored settings and a schedule
 * registry. initialize copies configuration parameters into static defaults, seeds or migrates
 * stored preferences, and registers this object with its next fire time and repeat interval. New
 * settings arrive through handleCommand or applyScheduleMode and are written by
 * saveScheduleSettings. scheduleNextAction then computes a fire time using getNextAlarmTime,
 * getScheduleDelay and the weekly or monthly helpers. When the registry calls manageAction, the
 * stored mode decides between broadcasting a reminder event and enqueueing a sync for the
 * databases marked for scheduled sync.
 */
package com.vallevel.service.sync;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.DeviceServiceApi;
import com.vallevel.service.IServiceManager;
import com.vallevel.service.ServiceParserConfig.TServiceParameters;
import com.vallevel.service.impl.ScheduleController.IScheduleListener;
import com.vallevel.service.impl.ScheduleManager.IScheduleListenerRegister;
import com.vallevel.tools.DateTools;

import java.util.Calendar;
import java.util.Random;

/**
 * Acts as the listener the schedule registry calls back through manageAction; each registration
 * passes the absolute fire time, the repeat interval in milliseconds and the reminder hour and
 * minute.
 */
public class SyncScheduleController implements IScheduleListener {
   private static boolean debug;
   /**
    * Day counts for 0-based Calendar months; getDaysInMonth reads this table for every month
    * except February.
    */
   protected static final int[] daysInMonth;
   /**
    * Static defaults below are shared by all instances and are overwritten by whichever instance
    * last ran initialize with the matching parameter present.
    */
   private static int defaultScheduleMode;
   public static int defaultDayOfMonth;
   public static int defaultDayOfWeek;
   /**
    * Sub-mode read only when the stored schedule mode is 5: 1 means no timed action, 2 daily, 3
    * weekly, 4 monthly.
    */
   public int scheduleModeEx;
   private boolean checkForModification;
   private static boolean reminderEnabledByDefault;
   private static int defaultReminderDelay;
   private boolean debugReminder;
   private IScheduleListenerRegister listenerRegister;
   private SyncManager syncManager;
   private SyncSharedPreferencesController preferences;
   /**
    * Absolute fire time in epoch milliseconds, or -1 when nothing is scheduled; mirrored under the
    * scheduletime preference.
    */
   private long scheduleTime;
   private int scheduleMode;
   private long repeatInterval;
   /**
    * Time of day used for every computed fire time; chosen once at random and then kept in
    * preferences so it stays stable across restarts.
    */
   private int reminderHour;
   private int reminderMinute;
   private Context context;

   public SyncScheduleController() {
      this.scheduleModeEx = 1;
      this.checkForModification = false;
      this.debugReminder = false;
   }

   /**
    * The order matters: static defaults must be parsed before the first-launch block, which stores
    * them, and reminderHour and reminderMinute must be set before registration.
    */
   public final void initialize(IServiceManager serviceManager, TServiceParameters parameters, SyncManager manager, IScheduleListenerRegister register, SyncSharedPreferencesController prefs) {
      this.context = serviceManager.getContext();
      this.listenerRegister = register;
      this.preferences = prefs;
      String autoSyncMode = parameters.get("DefaultAutoSyncMode");
      if(!TextUtils.isEmpty(autoSyncMode)) {
         // parseInt throws NumberFormatException on a non-numeric value here and in the other
         // numeric parameters, aborting initialization.
         defaultScheduleMode = Integer.parseInt(autoSyncMode);
      }

      String autoSyncDayOfMonth = parameters.get("DefaultAutoSyncDayOfMonth");
      if(!TextUtils.isEmpty(autoSyncDayOfMonth)) {
         defaultDayOfMonth = Integer.parseInt(autoSyncDayOfMonth);
      }

      String autoSyncDayOfWeek = parameters.get("DefaultAutoSyncDayOfWeek");
      if(!TextUtils.isEmpty(autoSyncDayOfWeek)) {
         defaultDayOfWeek = Integer.parseInt(autoSyncDayOfWeek);
      }

      String enableReminder = parameters.get("EnableSyncReminder");
      if(!TextUtils.isEmpty(enableReminder)) {
         reminderEnabledByDefault = Boolean.parseBoolean(enableReminder);
      }

      String reminderDelay = parameters.get("SyncReminderDelay");
      if(!TextUtils.isEmpty(reminderDelay)) {
         defaultReminderDelay = Integer.parseInt(reminderDelay);
      }

      // Runs only once per install: the flag is cleared and committed with the defaults; a default
      // day of 0 stands for today, so a device first started on the 17th is set to the 17th.
      if(prefs.getBoolean("firstLaunchschedule", true)) {
         prefs.putInt("SyncSchedule", defaultScheduleMode);
         prefs.putInt("autonewsyncdayofweek", defaultDayOfWeek == 0?DateTools.getCurrentDayOfWeek():defaultDayOfWeek);
         prefs.putInt("autonewsyncdayofmonth", defaultDayOfMonth == 0?DateTools.getCurrentDayOfMonth():defaultDayOfMonth);
         prefs.putBoolean("firstLaunchschedule", false);
         prefs.commit();
      }

      String scheduleAtAnyChanges = parameters.get("ScheduleAtAnyChanges");
      if(!TextUtils.isEmpty(scheduleAtAnyChanges)) {
         this.scheduleModeEx = Integer.parseInt(scheduleAtAnyChanges);
      }

      String checkModification = parameters.get("CheckForModificationBeforeAction");
      if(!TextUtils.isEmpty(checkModification)) {
         this.checkForModification = Boolean.parseBoolean(checkModification);
      }

      String debugReminderValue = parameters.get("DebugReminder");
      if(!TextUtils.isEmpty(debugReminderValue)) {
         this.debugReminder = Boolean.parseBoolean(debugReminderValue);
      }

      this.syncManager = manager;
      // Migrate the legacy day settings to the new keys
      if(this.preferences.getInt("autonewsyncdayofmonth", 0) == 0) {
         int dayOfMonth = this.preferences.getInt("autosyncdayofmonth", 1);
         if(defaultDayOfMonth == 0 && dayOfMonth == 1) {
            dayOfMonth = DateTools.getCurrentDayOfMonth();
         }

         this.preferences.putInt("autonewsyncdayofmonth", dayOfMonth);
         this.preferences.commit();
      }

      // Same migration for the weekday; the legacy default 2 is replaced by today only when
      // defaultDayOfWeek is 0.
      if(this.preferences.getInt("autonewsyncdayofweek", 0) == 0) {
         int dayOfWeek = this.preferences.getInt("autosyncdayofweek", 2);
         if(defaultDayOfWeek == 0 && dayOfWeek == 2) {
            dayOfWeek = DateTools.getCurrentDayOfWeek();
         }

         this.preferences.putInt("autonewsyncdayofweek", dayOfWeek);
         this.preferences.commit();
      }

      this.reminderHour = this.preferences.getInt("schedulehour", -1);
      this.reminderMinute = this.preferences.getInt("scheduleminute", -1);
      // Either missing value forces a new random pair, so both are always rewritten together.
      if(this.reminderHour == -1 || this.reminderMinute == -1) {
         // Pick a random time of day within the configured hour range
         String minHour = parameters.get("ScheduleMinHour");
         String maxHour = parameters.get("ScheduleMaxHour");
         if(minHour != null && maxHour != null) {
            int min = Integer.parseInt(minHour);
            // Hour is uniform over the inclusive range: with min 1 and max 4 nextInt(4) yields 0
            // to 3, giving hours 1 to 4.
            this.reminderHour = min + (new Random()).nextInt(Integer.parseInt(maxHour) - min + 1);
         }

         this.preferences.putInt("schedulehour", this.reminderHour);
         this.reminderMinute = (new Random()).nextInt(59);
         this.preferences.putInt("scheduleminute", this.reminderMinute);
         this.preferences.commit();
      }

      this.scheduleMode = this.preferences.getInt("SyncSchedule", defaultScheduleMode);

      // Reuses the previously stored fire time instead of recomputing, so a restart keeps the
      // pending schedule; -1 is passed on when none was stored.
      this.scheduleTime = this.preferences.getLong("scheduletime", -1L);
      if(this.listenerRegister != null) {
         this.listenerRegister.registerListener(this, this.scheduleTime, this.getRepeatInterval(), this.reminderHour, this.reminderMinute);
      }

   }

   /**
    * Keeps a stored fire time when one exists; resetSchedule instead always recomputes from the
    * current settings.
    */
   public final void scheduleNext() {
      this.scheduleNextAction(false);
   }

   public static void logDebugInfo() {

   }

   public final void resetSchedule() {
      this.scheduleNextAction(true);
   }

   public final void unregisterListener() {

      if(this.listenerRegister != null) {
         this.listenerRegister.unregisterListener(this);
      }

   }

   /**
    * Only the setsyncschedule command is handled; any other command value is ignored.
    */
   public final void handleCommand(Intent intent) {

      if(intent.getStringExtra("com.vallevel.service.command").equalsIgnoreCase("service.sync.SyncScheduleManager.setsyncschedule")) {
         int dbId = intent.getIntExtra("dbid", -1);
         boolean onOff = intent.getBooleanExtra("onoff", false);
         int mode = intent.getIntExtra("schedulemode", 1);
         int modeEx = intent.getIntExtra("schedulemodeex", -1);

         // Settings are saved before the database flag so that the rescheduling below sees the new
         // mode.
         this.saveScheduleSettings(mode, modeEx);
         this.preferences.saveDbScheduleSync(dbId, onOff);

         // Turning one database on reschedules from scratch; turning off the dbid -1 entry drops
         // the listener outright, while turning off a single database drops it only when no
         // scheduled database remains.
         if(onOff) {
            this.scheduleNextAction(true);
         } else if(dbId == -1) {

            this.unregisterListener();
         } else {
            int[] dbIds = this.preferences.getScheduledSyncDbs(this.syncManager.getDeclaredDbIds());
            if(dbIds == null || dbIds.length == 0) {

               this.unregisterListener();
            }
         }
      }

   }

   @Override
   public final void manageAction(Context actionContext) {
      // Mode is reread from preferences because settings can change between registration and
      // firing.
      this.scheduleMode = this.preferences.getInt("SyncSchedule", 1);

      int launchSync = 1;
      if(this.scheduleMode == 1) {
         // Manual mode: only remind the user through an API event
         int[] dbIds = this.preferences.getScheduledSyncDbs(this.syncManager.getDeclaredDbIds());
         if(this.checkIfContentMustBeModified(dbIds)) {

            // Falls back to database id 2 when no database is marked for scheduled sync.
            int dbId = 2;
            if(dbIds != null && dbIds.length > 0) {
               dbId = dbIds[0];
            }

            // Event code 16 with 8240 tells the API layer to remind the user to sync rather than
            // starting a sync here.
            DeviceServiceApi.sendBroadcast(this.context, "send_api_event", (new Intent()).putExtra("ApiLauncherClass", this.syncManager.getApiLauncherClass()).putExtra("sync_event", new TSyncEvent(16, dbId, null, -1L, -1L, -1L, -1L, 8240, 1)));
         } else if(CoreConfig.DEBUG) {
            String tag = CoreConfig.serviceName;
         }


         // Mode 1 has no repeat by itself, so the next reminder is computed again after each
         // firing.
         this.scheduleNextAction(true);
      } else {
         // Skip syncing right after boot
         if(SystemClock.elapsedRealtime() < 60000L) {

            launchSync = 0;
         } else {
            int[] dbIds = this.preferences.getScheduledSyncDbs(this.syncManager.getDeclaredDbIds());
            if(!this.checkIfContentMustBeModified(dbIds)) {

               launchSync = 0;
            } else {
               // A launch goes ahead only when this returns 0; result 8216 is refused like any
               // other nonzero value, only without the debug branch.
               int launchResult = this.syncManager.checkAndRecordLaunch(true);
               if(launchResult == 0) {
                  launchSync = 1;
               } else {
                  if(launchResult != 8216 && CoreConfig.DEBUG) {
                     String tag = CoreConfig.serviceName;
                  }

                  launchSync = 0;
               }
            }
         }

         if(launchSync != 0) {

            int[] syncDbIds = this.preferences.getScheduledSyncDbs(this.syncManager.getDeclaredDbIds());
            // The list is fetched again so a database removed since the modification check is not
            // synced.
            if(syncDbIds != null) {
               TSyncParam param = new TSyncParam(actionContext);
               param.setSyncCmd(1);
               param.setDbIds(syncDbIds);
               param.setSyncMainType("sync");
               param.setResume(false);
               // The sync is a fresh, non-retried run and honours the roaming setting of the sync
               // manager.
               param.setSyncType(1);
               param.setRetrySync(false);
               param.setStopIfNoChange(false);
               param.setRoaming(this.syncManager.isRoamingSyncAllowed());
               this.syncManager.enqueueSync(param);
            }
         }
      }

   }

   /**
    * Translates the external mode numbering to the stored one, for example 4 becomes weekly mode 3
    * and 5 becomes monthly mode 4 with dayOfMonth as its sub-value; unknown values become -1,
    * which saveScheduleSettings does not store.
    */
   protected final void applyScheduleMode(int mode, int modeEx, int dayOfMonth) {
      // Map the external mode values to the stored schedule modes
      switch(mode) {
      case 0:
         mode = 1;
         break;
      case 3:
         mode = 2;
         break;
      case 4:
         mode = 3;
         break;
      case 5:
         mode = 4;
         modeEx = dayOfMonth;
         break;
      case 6:
         mode = 5;
         break;
      default:
         mode = -1;
      }

      this.saveScheduleSettings(mode, modeEx);
      // Registration is dropped before rescheduling so the new fire time replaces the old one
      // rather than adding to it.
      this.unregisterListener();
      this.scheduleNextAction(true);
   }

   private void saveScheduleSettings(int mode, int modeEx) {

      boolean mustCommit = false;
      // A changed mode invalidates the current registration; the comparison uses 1 when no mode
      // has been stored yet.
      if(this.preferences.getInt("SyncSchedule", 1) != mode) {

         this.unregisterListener();
      }

      if(mode != -1) {
         this.preferences.putInt("SyncSchedule", mode);
         mustCommit = true;
      }

      // For weekly mode, modeEx is a Calendar day of week and only 1 to 7 are stored; any other
      // value leaves the previous weekday in place.
      if(mode == 3) {

         byte dayOfWeek = -1;
         switch(modeEx) {
         case 1:

            dayOfWeek = 1;
            break;
         case 2:

            dayOfWeek = 2;
            break;
         case 3:

            dayOfWeek = 3;
            break;
         case 4:

            dayOfWeek = 4;
            break;
         case 5:

            dayOfWeek = 5;
            break;
         case 6:

            dayOfWeek = 6;
            break;
         case 7:

            dayOfWeek = 7;
            break;
         default:
            break;
         }

         if(dayOfWeek != -1) {

            this.preferences.putInt("autonewsyncdayofweek", dayOfWeek);
            mustCommit = true;
         }
      } else if(mode == 4) {

         if(modeEx != -1) {

            // Days past 28 are stored as 28, so a request for the 31st fires on the 28th in every
            // month.
            this.preferences.putInt("autonewsyncdayofmonth", Math.min(modeEx, 28));
            mustCommit = true;
         }
      } else if(mode == 1) {
         if(debug) {
            String tag = CoreConfig.serviceName;
            StringBuilder message = (new StringBuilder("SyncScheduleController - saveScheduleSettings - Mode = MANUAL - REMINDER, ")).append("value=");
            String value;
            if(modeEx > 0) {
               value = "true";
            } else {
               value = "false";
            }

            message.append(value);
         }

         boolean reminder;
         // For manual mode, a positive modeEx switches the reminder on and zero or negative
         // switches it off; setReminderEnabled commits on its own.
         if(modeEx > 0) {
            reminder = true;
         } else {
            reminder = false;
         }

         this.setReminderEnabled(reminder);
      }

      // Commits only when something was put, avoiding a write when mode is -1 and modeEx carries
      // no usable value.
      if(mustCommit) {

         this.preferences.commit();
      }

   }

   private void scheduleNextAction(boolean reset) {

      // Without any database marked for scheduled sync nothing is registered or stored.
      int[] dbIds = this.preferences.getScheduledSyncDbs(this.syncManager.getDeclaredDbIds());
      if(dbIds != null && dbIds.length != 0) {
         long oldScheduleTime = this.preferences.getLong("scheduletime", -1L);

         this.scheduleMode = this.preferences.getInt("SyncSchedule", 1);

         // Mode 5 with sub-mode 1 has no timed action, so the stored fire time is cleared and
         // registration is dropped on reset.
         if(this.scheduleMode == 5 && this.scheduleModeEx == 1) {
            if(reset) {
               this.unregisterListener();
            }

            if(oldScheduleTime != -1L) {
               this.preferences.putLong("scheduletime", -1L);
               this.preferences.commit();
            }
         } else {
            // Manual mode is unregistered on reset so the reminder can be registered afresh with
            // its new delay.
            if(reset && this.scheduleMode == 1 && this.listenerRegister != null) {
               this.listenerRegister.unregisterListener(this);
            }

            if(!reset) {
               this.scheduleTime = oldScheduleTime;

               if(this.scheduleTime != -1L) {
                  // A missed or imminent schedule is postponed by five minutes
                  if(this.scheduleTime < System.currentTimeMillis() + 60000L) {

                     this.scheduleTime = System.currentTimeMillis() + 300000L;
                  }
               } else {
                  this.scheduleTime = this.getNextAlarmTime();
               }
            } else {
               this.scheduleTime = this.getNextAlarmTime();
            }

            // The stored value is written only on change, and before the debug override below, so
            // preferences keep the real fire time.
            if(this.scheduleTime != oldScheduleTime) {
               this.preferences.putLong("scheduletime", this.scheduleTime);
               this.preferences.commit();
            }

            if(this.scheduleTime != -1L) {
               if(this.debugReminder) {
                  // Debug reminders fire 30 seconds from now regardless of mode.
                  this.scheduleTime = 30000L + System.currentTimeMillis();
               }

               this.repeatInterval = this.getRepeatInterval();
               if(debug) {
                  long remaining = this.scheduleTime - System.currentTimeMillis();
                  String tag = CoreConfig.serviceName;
                  StringBuilder message = (new StringBuilder("SyncScheduleController - scheduleNextSync in ")).append(remaining / 1000L / 60L).append(" minutes then repeat every ").append(this.repeatInterval / 1000L / 60L).append(" minutes");
               }

               if(this.listenerRegister != null) {
                  this.listenerRegister.registerListener(this, this.scheduleTime, this.getRepeatInterval(), this.reminderHour, this.reminderMinute);
               }
            }
         }

      } else {
         if(CoreConfig.DEBUG) {
            String tag = CoreConfig.serviceName;
         }

      }
   }

   /**
    * Takes today at reminderHour:reminderMinute and adds the delay in days; seconds and
    * milliseconds stay those of the current time.
    */
   private long getNextAlarmTime() {
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(System.currentTimeMillis());

      calendar.set(Calendar.HOUR_OF_DAY, this.reminderHour);
      calendar.set(Calendar.MINUTE, this.reminderMinute);

      // A delay of -1 means no action, and -1 is returned to mark the schedule as empty.
      int delay = this.getScheduleDelay(calendar);

      if(delay == -1) {
         return -1L;
      } else {
         calendar.add(Calendar.DAY_OF_YEAR, delay);

         return calendar.getTimeInMillis();
      }
   }

   // Returns the number of days until the next action, or -1 if none is scheduled
   private int getScheduleDelay(Calendar calendar) {
      int delay = -1;
      switch(this.scheduleMode) {
      case 1:
         if(this.isReminderEnabled()) {

            // Manual mode fires only when the reminder is on, after the stored delay, 30 days
            // unless configured otherwise.
            delay = this.preferences.getInt("reminderdelay", defaultReminderDelay);
         } else {

            delay = -1;
         }
         break;
      case 2:

         delay = 1;
         break;
      case 3:

         delay = getWeeklyDelay(calendar, this.preferences.getInt("autonewsyncdayofweek", defaultDayOfWeek));
         break;
      case 4:

         // getMonthlyDelay moves the calendar by a month and back, so the calendar is still at
         // today when getNextAlarmTime adds the result.
         delay = this.getMonthlyDelay(calendar, this.preferences.getInt("autonewsyncdayofmonth", defaultDayOfMonth));
         break;
      case 5:

         // Mode 5 reuses the daily, weekly and monthly rules through its sub-mode.
         switch(this.scheduleModeEx) {
         case 1:
            delay = -1;
            break;
         case 2:
            delay = 1;
            break;
         case 3:
            delay = getWeeklyDelay(calendar, this.preferences.getInt("autonewsyncdayofweek", defaultDayOfWeek));
            break;
         case 4:
            delay = this.getMonthlyDelay(calendar, this.preferences.getInt("autonewsyncdayofmonth", defaultDayOfMonth));
            break;
         default:
            delay = -1;
         }
      }


      return delay;
   }

   // Repeat interval in milliseconds for the current schedule mode, or -1
   private long getRepeatInterval() {
      // Periods 0, 1 and 4 map to one day, seven days and thirty days; any other period, including
      // a mode 5 sub-mode outside 2 to 4, yields no repeat.
      byte period = -1;
      switch(this.scheduleMode) {
      case 1:
         period = 4;
         break;
      case 2:
         period = 0;
         break;
      case 3:
         period = 1;
         break;
      case 4:
         period = 4;
         break;
      case 5:
         switch(this.scheduleModeEx) {
         case 1:
            period = -1;
            break;
         case 2:
            period = 0;
            break;
         case 3:
            period = 1;
            break;
         case 4:
            period = 4;
         }
      }

      long interval;
      switch(period) {
      case 0:
         interval = 86400000L;
         break;
      case 1:
         interval = 604800000L;
         break;
      case 2:
      case 3:
      default:
         interval = -1L;
         break;
      case 4:
         // 2592000000 ms is 30 days of 86400000 ms, used for monthly and manual modes although
         // calendar months vary in length.
         interval = 2592000000L;
      }

      return interval;
   }

   protected final boolean isReminderEnabled() {
      return this.preferences.getBoolean("reminder", reminderEnabledByDefault);
   }

   private boolean setReminderEnabled(boolean enabled) {
      this.preferences.putBoolean("reminder", enabled);
      return this.preferences.commit();
   }

   /**
    * Stops at the first database for which launchSingleDatabaseSync returns a positive value, so
    * later databases are not queried; a null array or no positive result gives false.
    */
   private boolean isContentModified(int[] dbIds) {
      int count = 0;

      boolean modified;
      if(dbIds != null) {
         count = dbIds.length;
         int index = 0;

         while(true) {
            if(index < count) {
               int dbId = dbIds[index];
               if(this.syncManager.launchSingleDatabaseSync(dbId) <= 0) {
                  ++index;
                  continue;
               }


               modified = true;
            } else {

               modified = false;
            }
            break;
         }
      } else {
         modified = false;
      }

      return modified;
   }

   private boolean checkIfContentMustBeModified(int[] dbIds) {

      boolean result;
      // When the check is disabled every action proceeds as if content changed.
      if(this.checkForModification) {
         result = this.isContentModified(dbIds);
      } else {

         result = true;
      }

      return result;
   }

   // Days until the given day of week, a full week if it is today
   private static int getWeeklyDelay(Calendar calendar, int dayOfWeek) {

      int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

      byte offset;
      // Same weekday gives a full week: today Tuesday (3) and target Tuesday give 7, today Tuesday
      // and target Monday (2) give 2 + 7 - 3 = 6.
      if(currentDayOfWeek < dayOfWeek) {
         offset = 0;
      } else {
         offset = 7;
      }

      return (dayOfWeek + offset - currentDayOfWeek) * 1;
   }

   // Days until the given day of month, clamped to the length of the target month
   private int getMonthlyDelay(Calendar calendar, int dayOfMonth) {

      int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
      int currentMonthMax = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
      // Adding a month and subtracting it can clamp the day, as Jan 31 goes to Feb 28 and back to
      // Jan 28, so the original day is restored afterwards.
      calendar.add(Calendar.MONTH, 1);
      int nextMonthMax = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
      calendar.add(Calendar.MONTH, -1);
      calendar.set(Calendar.DAY_OF_MONTH, currentDay);
      // Target on or before today: the delay runs to month end and then to the target day, clamped
      // to next month's length; on the 20th of a 31-day month targeting the 5th gives 31 - 20 + 5
      // = 16.
      if(currentDay >= dayOfMonth) {
         if(dayOfMonth > nextMonthMax) {
            dayOfMonth = nextMonthMax;
         }

         return (currentMonthMax - currentDay + dayOfMonth) * 1;
      } else {
         // A target beyond this month's last day aims at the last day; on the 10th of a 30-day
         // month targeting the 31st gives 20.
         if(dayOfMonth > currentMonthMax) {
            int delay = (currentMonthMax - currentDay) * 1;
            // Already on the last day, the delay becomes the day count to the same date next
            // month, clamped to that month's length; from Apr 30 this reaches May 30, 30 days.
            if(delay == 0) {
               int year = calendar.get(Calendar.YEAR);
               int month = calendar.get(Calendar.MONTH);
               int day = calendar.get(Calendar.DAY_OF_MONTH);
               int targetYear;
               if(month == 11) {
                  targetYear = year + 1;
                  month = 0;
               } else {
                  targetYear = year;
                  ++month;
               }

               int targetDay = Math.min(day, getDaysInMonth(month, targetYear));
               Calendar target = Calendar.getInstance();
               target.set(Calendar.YEAR, targetYear);
               target.set(Calendar.MONTH, month);
               target.set(Calendar.DAY_OF_MONTH, targetDay);
               // Divides by the milliseconds in a day and rounds, so an hour of daylight saving
               // shift still gives a whole day count.
               return (int)Math.round((target.getTimeInMillis() - calendar.getTimeInMillis()) / 8.64E7D);
            }

            return delay;
         }

         return (dayOfMonth - currentDay) * 1;
      }
   }

   private static int getDaysInMonth(int month, int year) {
      int days;
      // February has 29 days in years divisible by 4, except century years not divisible by 400:
      // 2000 gives 29, 1900 gives 28.
      if(month == 1) {
         if(year % 4 != 0 || year % 100 == 0) {
            if(year % 400 == 0) {
               days = 29;
            } else {
               days = 28;
            }
         } else {
            days = 29;
         }
      } else {
         days = daysInMonth[month];
      }

      return days;
   }

   static {
      // Class-wide defaults used until initialize reads configuration; day of month 0 means
      // today's date at first launch.
      debug = SyncManager.LOCAL_DEBUG;
      defaultScheduleMode = 1;
      defaultDayOfMonth = 0;
      defaultDayOfWeek = 2;
      reminderEnabledByDefault = false;
      defaultReminderDelay = 30;
      daysInMonth = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
   }
}
