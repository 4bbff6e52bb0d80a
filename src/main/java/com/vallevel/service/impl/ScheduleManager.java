package com.vallevel.service.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.BAbstractServiceComponent;
import com.vallevel.service.DeviceServiceApi;
import com.vallevel.service.IServiceManager;
import com.vallevel.service.ServiceParserConfig;
import com.vallevel.service.ShareObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Component that runs the registered actions at their time. One alarm, set for the earliest time,
 * sends the reminder broadcast to the boot receiver, which brings the command
 * service.sync.ScheduleManager.COMMAND_REMINDER_ALARM back here; the due actions then run, and
 * those with a repeat interval are set again.
 */
public class ScheduleManager extends BAbstractServiceComponent {

    private static final String TAG = "ScheduleManager - ";
    public static final String SCHEDULE_SHARE_OBJECT = "ScheduleShareObject";
    public static final String ACTION_REMINDER_ALARM = "service.sync.ScheduleManager.reminderalarm";
    public static final String COMMAND_REMINDER_ALARM = "service.sync.ScheduleManager.COMMAND_REMINDER_ALARM";

    /** Where actions register for a time. */
    public interface IScheduleListenerRegister {
        /** Runs the action at time (ms), then every interval ms when interval is positive. */
        void registerListener(ScheduleController.IScheduleListener listener, long time, long interval);

        /** The same, for a daily reminder at hour:minute. */
        void registerListener(ScheduleController.IScheduleListener listener, long time, long interval, int hour,
                int minute);

        void unregisterListener(ScheduleController.IScheduleListener listener);
    }

    private static class Entry {
        long time;
        long interval;
    }

    private final Map<ScheduleController.IScheduleListener, Entry> entries =
            new HashMap<ScheduleController.IScheduleListener, Entry>();
    private ShareObject shareObject;

    private class ScheduleShareObject extends ShareObject implements IScheduleListenerRegister {
        ScheduleShareObject() {
            super(SCHEDULE_SHARE_OBJECT, ScheduleManager.this);
        }

        @Override
        public void registerListener(ScheduleController.IScheduleListener listener, long time, long interval) {
            Entry entry = new Entry();
            entry.time = time;
            entry.interval = interval;
            synchronized (entries) {
                entries.put(listener, entry);
            }
            setAlarm();
        }

        @Override
        public void registerListener(ScheduleController.IScheduleListener listener, long time, long interval,
                int hour, int minute) {
            registerListener(listener, time, interval);
        }

        @Override
        public void unregisterListener(ScheduleController.IScheduleListener listener) {
            synchronized (entries) {
                entries.remove(listener);
            }
            setAlarm();
        }
    }

    @Override
    public void onCreate(IServiceManager serviceManager, ServiceParserConfig.TServiceParameters parameters,
            Map<String, ShareObject> shareObjects) {
        super.onCreate(serviceManager, parameters, shareObjects);
        shareObject = new ScheduleShareObject();
    }

    @Override
    public void onNewCommand(Intent command) {
        if (COMMAND_REMINDER_ALARM.equals(command.getStringExtra("com.vallevel.service.command"))) {
            runDueActions(System.currentTimeMillis());
        }
    }

    /** Runs the actions whose time has come. */
    final void runDueActions(long now) {
        List<ScheduleController.IScheduleListener> due = new ArrayList<ScheduleController.IScheduleListener>();
        synchronized (entries) {
            for (Map.Entry<ScheduleController.IScheduleListener, Entry> e : new ArrayList<Map.Entry<ScheduleController.IScheduleListener, Entry>>(entries.entrySet())) {
                if (e.getValue().time <= now) {
                    due.add(e.getKey());
                    if (e.getValue().interval > 0) {
                        while (e.getValue().time <= now) {
                            e.getValue().time += e.getValue().interval;
                        }
                    } else {
                        entries.remove(e.getKey());
                    }
                }
            }
        }
        for (ScheduleController.IScheduleListener listener : due) {
            try {
                listener.manageAction(getContext());
            } catch (RuntimeException e) {
                Log.e(CoreConfig.serviceName, TAG + "manageAction", e);
            }
        }
        setAlarm();
    }

    private PendingIntent alarmIntent() {
        Intent intent = new Intent(DeviceServiceApi.getAction(getContext(), ACTION_REMINDER_ALARM));
        intent.setPackage(getContext().getPackageName());
        return PendingIntent.getBroadcast(getContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Sets the alarm for the earliest action, or cancels it when there is none. */
    private void setAlarm() {
        long next = Long.MAX_VALUE;
        synchronized (entries) {
            for (Entry e : entries.values()) {
                next = Math.min(next, e.time);
            }
        }
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        if (next == Long.MAX_VALUE) {
            alarmManager.cancel(alarmIntent());
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, next, alarmIntent());
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean backGroundRequired() {
        synchronized (entries) {
            return !entries.isEmpty();
        }
    }

    @Override
    public ShareObject getShareObject() {
        return shareObject;
    }
}
